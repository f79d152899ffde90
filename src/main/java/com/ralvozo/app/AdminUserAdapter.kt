/*
 * Shows AdminUser records in a RecyclerView, one item_admin_user row per user, and sends each
 * row's taps to four callbacks supplied by the caller. The list lives in users and is swapped
 * whole by updateData. onBindViewHolder reads users by position, fills in the text, role styling
 * and avatar, and attaches listeners that capture that user.
 */
package com.ralvozo.app

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

class AdminUserAdapter(
    private var users: List<AdminUser>,
    private val onViewProfile: (AdminUser) -> Unit,
    private val onResetPassword: (AdminUser) -> Unit,
    private val onToggleRole: (AdminUser) -> Unit,
    private val onDeleteUser: (AdminUser) -> Unit
) : RecyclerView.Adapter<AdminUserAdapter.AdminUserViewHolder>() {

    /**
     * Swaps the list reference without diffing, and notifyDataSetChanged then makes every visible
     * row rebind from the new list.
     */
    fun updateData(newUsers: List<AdminUser>) {
        this.users = newUsers
        notifyDataSetChanged()
    }

    /**
     * Finds each child view once per inflated row so later binds can reuse them; a missing id
     * gives null, which fails when it is assigned to these non-null fields.
     */
    inner class AdminUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.userAvatar)
        val name: TextView = view.findViewById(R.id.userName)
        val email: TextView = view.findViewById(R.id.userEmail)
        val roleBadge: TextView = view.findViewById(R.id.roleBadge)
        val watchStat: TextView = view.findViewById(R.id.watchStat)
        val ratingsStat: TextView = view.findViewById(R.id.ratingsStat)
        val favsStat: TextView = view.findViewById(R.id.favsStat)
        val btnViewProfile: MaterialButton = view.findViewById(R.id.btnViewProfile)
        val btnResetPass: MaterialButton = view.findViewById(R.id.btnResetPass)
        val btnToggleRole: MaterialButton = view.findViewById(R.id.btnToggleRole)
        val btnDeleteUser: MaterialButton = view.findViewById(R.id.btnDeleteUser)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdminUserViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent is
        // still passed so the row's layout params resolve.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_admin_user, parent, false)
        return AdminUserViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdminUserViewHolder, position: Int) {
        val user = users[position]
        holder.name.text = user.displayName
        holder.email.text = user.email

        // Both branches set the badge text, colors and button label, because a recycled holder
        // keeps whatever the previous user left there.
        if (user.isAdmin) {
            holder.roleBadge.text = "👑 Admin"
            holder.roleBadge.setTextColor(Color.parseColor("#B45309"))
            holder.roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FEF3C7"))
            holder.btnToggleRole.text = "🛡️ Demote"
        } else {
            holder.roleBadge.text = "Member"
            holder.roleBadge.setTextColor(Color.parseColor("#475569"))
            holder.roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F1F5F9"))
            holder.btnToggleRole.text = "👑 Promote"
        }

        holder.watchStat.text = "🕒 ${user.watchCount} watched"
        holder.ratingsStat.text = "⭐ ${user.ratingsCount} rated"
        holder.favsStat.text = "❤️ ${user.favsCount} favs"

        // AvatarHelper gets the custom avatar, the avatar key and the display name together.
        AvatarHelper.loadAvatar(holder.itemView.context, holder.avatar, user.customAvatar, user.avatar, user.displayName)

        // The listeners are set again on every bind so each lambda captures this position's user;
        // the whole row and the profile button both open the profile.
        holder.itemView.setOnClickListener { onViewProfile(user) }
        holder.btnViewProfile.setOnClickListener { onViewProfile(user) }
        holder.btnResetPass.setOnClickListener { onResetPassword(user) }
        holder.btnToggleRole.setOnClickListener { onToggleRole(user) }
        holder.btnDeleteUser.setOnClickListener { onDeleteUser(user) }
    }

    override fun getItemCount() = users.size
}
