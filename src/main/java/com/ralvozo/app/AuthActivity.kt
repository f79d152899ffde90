/*
 * Runs the sign-in screen and stores the session it returns. If "app_prefs" already holds a token,
 * the form is skipped and MainActivity opens at once. Otherwise the submit handler checks the
 * fields, then calls ApiService.login in a coroutine tied to this activity. A successful reply is
 * written to the same preferences before moving on. Any other reply or exception is shown as a
 * toast.
 */
package com.ralvozo.app

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class AuthActivity : AppCompatActivity() {
    private val api = ApiService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val token = prefs.getString("token", null)

        // Only the presence of a token is checked, not whether it is still accepted. The return
        // stops the views from being looked up after finish().
        if (token != null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        val emailInput = findViewById<EditText>(R.id.authEmail)
        val passwordInput = findViewById<EditText>(R.id.authPassword)
        val submitBtn = findViewById<MaterialButton>(R.id.authSubmit)

        submitBtn.setOnClickListener {
            // The email is trimmed, but the password is not, so spaces inside a password reach the
            // server unchanged.
            val email = emailInput.text.toString().trim()
            val pass = passwordInput.text.toString()
            if (email.isEmpty() || pass.isEmpty()) {
                Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disabling the button keeps repeated taps from sending overlapping login requests
            // while one is in flight.
            submitBtn.isEnabled = false
            submitBtn.text = "Signing in..."

            // lifecycleScope cancels this coroutine if the activity is destroyed before the
            // request finishes.
            lifecycleScope.launch {
                try {
                    val res = api.login(email, pass)
                    // Success is decided only by a "token" key in the reply. Missing profile
                    // fields fall back to defaults; for example, the email falls back to the one
                    // typed and the avatar to "batman".
                    if (res.has("token")) {
                        prefs.edit()
                            .putString("token", res.getString("token"))
                            .putString("user_id", res.optString("_id", ""))
                            .putString("user_name", res.optString("name", "User"))
                            .putString("user_email", res.optString("email", email))
                            .putString("user_role", res.optString("role", "user"))
                            .putString("user_avatar", res.optString("avatar", "batman"))
                            .putString("user_custom_avatar", res.optString("customAvatar", ""))
                            .apply()

                        val nextIntent = Intent(this@AuthActivity, MainActivity::class.java)
                        // Passing on the launch intent's data URI lets MainActivity receive the
                        // link that opened this screen after login.
                        if (intent?.data != null) {
                            nextIntent.data = intent.data
                        }
                        startActivity(nextIntent)
                        finish()
                    } else {
                        // The message is taken from "message" first, then "error", then the fixed
                        // text.
                        val errorMsg = res.optString("message", res.optString("error", "Invalid email or password"))
                        Toast.makeText(this@AuthActivity, errorMsg, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@AuthActivity, "Network error: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
                } finally {
                    // This runs after every outcome, including success where finish() was already
                    // called.
                    submitBtn.isEnabled = true
                    submitBtn.text = "Sign In"
                }
            }
        }
    }
}
