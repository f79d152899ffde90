/*
 * Holds typed references to the views of the activity_player layout, so callers reach each view
 * through a field instead of repeated ID lookups. A caller either lets inflate build the view tree
 * from R.layout.activity_player or passes an existing tree to bind. Both paths end in bind, which
 * finds every required child by ID and throws a NullPointerException naming the first one that is
 * absent. Otherwise bind hands all of them to the private constructor. The result is immutable:
 * every field is final and set once, and getRoot returns the tree's top-level LinearLayout.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts the root it is given to LinearLayout, so a layout whose
   * root is another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * backBtn, copyRoomBtn and togglePanelBtn are the three ImageButton fields; the rest of the
   * buttons are plain Button. The widget under each of these IDs in the layout must be an
   * ImageButton or a subclass for the lookup in bind to succeed.
   */
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final LinearLayout chatContainer;

  /**
   * Typed as EditText, so bind's generic lookup casts whatever view carries R.id.chatInput to this
   * type. A view of an unrelated class under that ID throws a ClassCastException inside bind
   * rather than being reported as missing.
   */
  @NonNull
  public final EditText chatInput;

  @NonNull
  public final ScrollView chatScroll;

  @NonNull
  public final LinearLayout controlsPanel;

  @NonNull
  public final ImageButton copyRoomBtn;

  /**
   * The five fsReact buttons and the five react buttons further down are separate views with
   * separate IDs. Wiring a listener or state onto one group leaves the matching button in the
   * other group untouched.
   */
  @NonNull
  public final Button fsReactClap;

  @NonNull
  public final Button fsReactFire;

  @NonNull
  public final Button fsReactHeart;

  @NonNull
  public final Button fsReactLaugh;

  @NonNull
  public final Button fsReactThumb;

  @NonNull
  public final Button fullscreenBtn;

  @NonNull
  public final LinearLayout fullscreenReactions;

  @NonNull
  public final LinearLayout hostControls;

  /**
   * This is the framework android.widget.Switch, so the widget with this ID in the layout must be
   * that class or a subclass of it for the cast in bind to hold.
   */
  @NonNull
  public final Switch lockControlsSwitch;

  @NonNull
  public final ScrollView panelContent;

  @NonNull
  public final Button pauseBtn;

  @NonNull
  public final Button playBtn;

  @NonNull
  public final LinearLayout playbackControls;

  /**
   * Held as a plain WebView. Nothing in this class changes its settings or clients; whatever setup
   * it needs is left to the code that uses the binding.
   */
  @NonNull
  public final WebView playerWebView;

  @NonNull
  public final Button qcBrb;

  @NonNull
  public final Button qcContinue;

  @NonNull
  public final Button qcCool;

  @NonNull
  public final Button qcHello;

  @NonNull
  public final Button qcStop;

  @NonNull
  public final Button reactClap;

  @NonNull
  public final Button reactFire;

  @NonNull
  public final Button reactHeart;

  @NonNull
  public final Button reactLaugh;

  @NonNull
  public final Button reactThumb;

  @NonNull
  public final LinearLayout reactionsSection;

  @NonNull
  public final Button resyncBtn;

  @NonNull
  public final TextView roomIdDisplay;

  @NonNull
  public final TextView roomStatus;

  @NonNull
  public final Button sendBtn;

  @NonNull
  public final LinearLayout socialGroup;

  /**
   * The src-prefixed buttons form one run of eleven fields. bind checks them in the same name
   * order they appear in here, so the first absent one in this order is the one named in the
   * exception.
   */
  @NonNull
  public final Button src111;

  @NonNull
  public final Button srcEmbedMaster;

  @NonNull
  public final Button srcVidCore;

  @NonNull
  public final Button srcVidFast;

  @NonNull
  public final Button srcVidSrc;

  @NonNull
  public final Button srcVidSrcApi;

  @NonNull
  public final Button srcVidSrcSh;

  @NonNull
  public final Button srcVidnest;

  @NonNull
  public final Button srcVidnestDub;

  @NonNull
  public final Button srcVidnestSub;

  @NonNull
  public final Button srcYapGrid;

  @NonNull
  public final ImageButton togglePanelBtn;

  @NonNull
  public final TextView typingIndicator;

  /**
   * Last field, and also the last view bind looks up. If only this view is absent, every earlier
   * lookup still runs before the exception is thrown.
   */
  @NonNull
  public final FrameLayout videoContainer;

  /**
   * Stores views that bind has already checked, without checking them again. The parameter order
   * must match bind's single call, so adding a view means changing the field, this parameter list,
   * the assignments and bind together.
   */
  private ActivityPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtn,
      @NonNull LinearLayout chatContainer, @NonNull EditText chatInput,
      @NonNull ScrollView chatScroll, @NonNull LinearLayout controlsPanel,
      @NonNull ImageButton copyRoomBtn, @NonNull Button fsReactClap, @NonNull Button fsReactFire,
      @NonNull Button fsReactHeart, @NonNull Button fsReactLaugh, @NonNull Button fsReactThumb,
      @NonNull Button fullscreenBtn, @NonNull LinearLayout fullscreenReactions,
      @NonNull LinearLayout hostControls, @NonNull Switch lockControlsSwitch,
      @NonNull ScrollView panelContent, @NonNull Button pauseBtn, @NonNull Button playBtn,
      @NonNull LinearLayout playbackControls, @NonNull WebView playerWebView, @NonNull Button qcBrb,
      @NonNull Button qcContinue, @NonNull Button qcCool, @NonNull Button qcHello,
      @NonNull Button qcStop, @NonNull Button reactClap, @NonNull Button reactFire,
      @NonNull Button reactHeart, @NonNull Button reactLaugh, @NonNull Button reactThumb,
      @NonNull LinearLayout reactionsSection, @NonNull Button resyncBtn,
      @NonNull TextView roomIdDisplay, @NonNull TextView roomStatus, @NonNull Button sendBtn,
      @NonNull LinearLayout socialGroup, @NonNull Button src111, @NonNull Button srcEmbedMaster,
      @NonNull Button srcVidCore, @NonNull Button srcVidFast, @NonNull Button srcVidSrc,
      @NonNull Button srcVidSrcApi, @NonNull Button srcVidSrcSh, @NonNull Button srcVidnest,
      @NonNull Button srcVidnestDub, @NonNull Button srcVidnestSub, @NonNull Button srcYapGrid,
      @NonNull ImageButton togglePanelBtn, @NonNull TextView typingIndicator,
      @NonNull FrameLayout videoContainer) {
    // Each assignment only keeps the reference. The views still belong to the tree under rootView,
    // and this object adds no listeners or state of its own.
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.chatContainer = chatContainer;
    this.chatInput = chatInput;
    this.chatScroll = chatScroll;
    this.controlsPanel = controlsPanel;
    this.copyRoomBtn = copyRoomBtn;
    this.fsReactClap = fsReactClap;
    this.fsReactFire = fsReactFire;
    this.fsReactHeart = fsReactHeart;
    this.fsReactLaugh = fsReactLaugh;
    this.fsReactThumb = fsReactThumb;
    this.fullscreenBtn = fullscreenBtn;
    this.fullscreenReactions = fullscreenReactions;
    this.hostControls = hostControls;
    this.lockControlsSwitch = lockControlsSwitch;
    this.panelContent = panelContent;
    this.pauseBtn = pauseBtn;
    this.playBtn = playBtn;
    this.playbackControls = playbackControls;
    this.playerWebView = playerWebView;
    this.qcBrb = qcBrb;
    this.qcContinue = qcContinue;
    this.qcCool = qcCool;
    this.qcHello = qcHello;
    this.qcStop = qcStop;
    this.reactClap = reactClap;
    this.reactFire = reactFire;
    this.reactHeart = reactHeart;
    this.reactLaugh = reactLaugh;
    this.reactThumb = reactThumb;
    this.reactionsSection = reactionsSection;
    this.resyncBtn = resyncBtn;
    this.roomIdDisplay = roomIdDisplay;
    this.roomStatus = roomStatus;
    this.sendBtn = sendBtn;
    this.socialGroup = socialGroup;
    this.src111 = src111;
    this.srcEmbedMaster = srcEmbedMaster;
    this.srcVidCore = srcVidCore;
    this.srcVidFast = srcVidFast;
    this.srcVidSrc = srcVidSrc;
    this.srcVidSrcApi = srcVidSrcApi;
    this.srcVidSrcSh = srcVidSrcSh;
    this.srcVidnest = srcVidnest;
    this.srcVidnestDub = srcVidnestDub;
    this.srcVidnestSub = srcVidnestSub;
    this.srcYapGrid = srcYapGrid;
    this.togglePanelBtn = togglePanelBtn;
    this.typingIndicator = typingIndicator;
    this.videoContainer = videoContainer;
  }

  /**
   * Satisfies ViewBinding by returning the same LinearLayout that bind received, narrowed from the
   * interface's View return type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent. The XML root's layout parameters are resolved without a parent and
   * nothing is attached, so the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Calling this with attachToParent true and a null parent reaches parent.addView and throws a
   * NullPointerException, so that combination needs a real parent.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when the view will be attached. That way inflate
    // returns the layout's own root rather than parent, while parent, if given, still supplies the
    // LayoutParams type for that root.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // Attachment is done by hand afterwards, so root, not parent, is what bind receives and
    // searches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that holds the required IDs, whether inflated here or elsewhere.
   * Lookups follow field order, so when several views are absent only the first in that order is
   * reported.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Labeled block: any lookup that returns null breaks out to the error path below, with id
    // still holding the ID that failed. Reaching the return inside the block means all fifty child
    // views were found.
    missingId: {
      id = R.id.backBtn;
      // findChildViewById returns null when no view beneath rootView carries the ID. Its result is
      // cast to the declared type, so a view of the wrong class throws a ClassCastException here
      // instead of breaking out.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.chatContainer;
      LinearLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.chatInput;
      EditText chatInput = ViewBindings.findChildViewById(rootView, id);
      if (chatInput == null) {
        break missingId;
      }

      id = R.id.chatScroll;
      ScrollView chatScroll = ViewBindings.findChildViewById(rootView, id);
      if (chatScroll == null) {
        break missingId;
      }

      id = R.id.controlsPanel;
      LinearLayout controlsPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlsPanel == null) {
        break missingId;
      }

      id = R.id.copyRoomBtn;
      ImageButton copyRoomBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyRoomBtn == null) {
        break missingId;
      }

      id = R.id.fsReactClap;
      Button fsReactClap = ViewBindings.findChildViewById(rootView, id);
      if (fsReactClap == null) {
        break missingId;
      }

      id = R.id.fsReactFire;
      Button fsReactFire = ViewBindings.findChildViewById(rootView, id);
      if (fsReactFire == null) {
        break missingId;
      }

      id = R.id.fsReactHeart;
      Button fsReactHeart = ViewBindings.findChildViewById(rootView, id);
      if (fsReactHeart == null) {
        break missingId;
      }

      id = R.id.fsReactLaugh;
      Button fsReactLaugh = ViewBindings.findChildViewById(rootView, id);
      if (fsReactLaugh == null) {
        break missingId;
      }

      id = R.id.fsReactThumb;
      Button fsReactThumb = ViewBindings.findChildViewById(rootView, id);
      if (fsReactThumb == null) {
        break missingId;
      }

      id = R.id.fullscreenBtn;
      Button fullscreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenBtn == null) {
        break missingId;
      }

      id = R.id.fullscreenReactions;
      LinearLayout fullscreenReactions = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenReactions == null) {
        break missingId;
      }

      id = R.id.hostControls;
      LinearLayout hostControls = ViewBindings.findChildViewById(rootView, id);
      if (hostControls == null) {
        break missingId;
      }

      id = R.id.lockControlsSwitch;
      Switch lockControlsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (lockControlsSwitch == null) {
        break missingId;
      }

      id = R.id.panelContent;
      ScrollView panelContent = ViewBindings.findChildViewById(rootView, id);
      if (panelContent == null) {
        break missingId;
      }

      id = R.id.pauseBtn;
      Button pauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (pauseBtn == null) {
        break missingId;
      }

      id = R.id.playBtn;
      Button playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.playbackControls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = R.id.playerWebView;
      WebView playerWebView = ViewBindings.findChildViewById(rootView, id);
      if (playerWebView == null) {
        break missingId;
      }

      id = R.id.qcBrb;
      Button qcBrb = ViewBindings.findChildViewById(rootView, id);
      if (qcBrb == null) {
        break missingId;
      }

      id = R.id.qcContinue;
      Button qcContinue = ViewBindings.findChildViewById(rootView, id);
      if (qcContinue == null) {
        break missingId;
      }

      id = R.id.qcCool;
      Button qcCool = ViewBindings.findChildViewById(rootView, id);
      if (qcCool == null) {
        break missingId;
      }

      id = R.id.qcHello;
      Button qcHello = ViewBindings.findChildViewById(rootView, id);
      if (qcHello == null) {
        break missingId;
      }

      id = R.id.qcStop;
      Button qcStop = ViewBindings.findChildViewById(rootView, id);
      if (qcStop == null) {
        break missingId;
      }

      id = R.id.reactClap;
      Button reactClap = ViewBindings.findChildViewById(rootView, id);
      if (reactClap == null) {
        break missingId;
      }

      id = R.id.reactFire;
      Button reactFire = ViewBindings.findChildViewById(rootView, id);
      if (reactFire == null) {
        break missingId;
      }

      id = R.id.reactHeart;
      Button reactHeart = ViewBindings.findChildViewById(rootView, id);
      if (reactHeart == null) {
        break missingId;
      }

      id = R.id.reactLaugh;
      Button reactLaugh = ViewBindings.findChildViewById(rootView, id);
      if (reactLaugh == null) {
        break missingId;
      }

      id = R.id.reactThumb;
      Button reactThumb = ViewBindings.findChildViewById(rootView, id);
      if (reactThumb == null) {
        break missingId;
      }

      id = R.id.reactionsSection;
      LinearLayout reactionsSection = ViewBindings.findChildViewById(rootView, id);
      if (reactionsSection == null) {
        break missingId;
      }

      id = R.id.resyncBtn;
      Button resyncBtn = ViewBindings.findChildViewById(rootView, id);
      if (resyncBtn == null) {
        break missingId;
      }

      id = R.id.roomIdDisplay;
      TextView roomIdDisplay = ViewBindings.findChildViewById(rootView, id);
      if (roomIdDisplay == null) {
        break missingId;
      }

      id = R.id.roomStatus;
      TextView roomStatus = ViewBindings.findChildViewById(rootView, id);
      if (roomStatus == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      Button sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.socialGroup;
      LinearLayout socialGroup = ViewBindings.findChildViewById(rootView, id);
      if (socialGroup == null) {
        break missingId;
      }

      id = R.id.src111;
      Button src111 = ViewBindings.findChildViewById(rootView, id);
      if (src111 == null) {
        break missingId;
      }

      id = R.id.srcEmbedMaster;
      Button srcEmbedMaster = ViewBindings.findChildViewById(rootView, id);
      if (srcEmbedMaster == null) {
        break missingId;
      }

      id = R.id.srcVidCore;
      Button srcVidCore = ViewBindings.findChildViewById(rootView, id);
      if (srcVidCore == null) {
        break missingId;
      }

      id = R.id.srcVidFast;
      Button srcVidFast = ViewBindings.findChildViewById(rootView, id);
      if (srcVidFast == null) {
        break missingId;
      }

      id = R.id.srcVidSrc;
      Button srcVidSrc = ViewBindings.findChildViewById(rootView, id);
      if (srcVidSrc == null) {
        break missingId;
      }

      id = R.id.srcVidSrcApi;
      Button srcVidSrcApi = ViewBindings.findChildViewById(rootView, id);
      if (srcVidSrcApi == null) {
        break missingId;
      }

      id = R.id.srcVidSrcSh;
      Button srcVidSrcSh = ViewBindings.findChildViewById(rootView, id);
      if (srcVidSrcSh == null) {
        break missingId;
      }

      id = R.id.srcVidnest;
      Button srcVidnest = ViewBindings.findChildViewById(rootView, id);
      if (srcVidnest == null) {
        break missingId;
      }

      id = R.id.srcVidnestDub;
      Button srcVidnestDub = ViewBindings.findChildViewById(rootView, id);
      if (srcVidnestDub == null) {
        break missingId;
      }

      id = R.id.srcVidnestSub;
      Button srcVidnestSub = ViewBindings.findChildViewById(rootView, id);
      if (srcVidnestSub == null) {
        break missingId;
      }

      id = R.id.srcYapGrid;
      Button srcYapGrid = ViewBindings.findChildViewById(rootView, id);
      if (srcYapGrid == null) {
        break missingId;
      }

      id = R.id.togglePanelBtn;
      ImageButton togglePanelBtn = ViewBindings.findChildViewById(rootView, id);
      if (togglePanelBtn == null) {
        break missingId;
      }

      id = R.id.typingIndicator;
      TextView typingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (typingIndicator == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a missing child is reported before a
      // root of the wrong type would be.
      return new ActivityPlayerBinding((LinearLayout) rootView, backBtn, chatContainer, chatInput,
          chatScroll, controlsPanel, copyRoomBtn, fsReactClap, fsReactFire, fsReactHeart,
          fsReactLaugh, fsReactThumb, fullscreenBtn, fullscreenReactions, hostControls,
          lockControlsSwitch, panelContent, pauseBtn, playBtn, playbackControls, playerWebView,
          qcBrb, qcContinue, qcCool, qcHello, qcStop, reactClap, reactFire, reactHeart, reactLaugh,
          reactThumb, reactionsSection, resyncBtn, roomIdDisplay, roomStatus, sendBtn, socialGroup,
          src111, srcEmbedMaster, srcVidCore, srcVidFast, srcVidSrc, srcVidSrcApi, srcVidSrcSh,
          srcVidnest, srcVidnestDub, srcVidnestSub, srcYapGrid, togglePanelBtn, typingIndicator,
          videoContainer);
    }
    // getResourceName turns the int ID into its full name in package:type/entry form. For example,
    // a tree lacking chatInput produces a message ending in id/chatInput.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is thrown, never returned as null, so callers get either a complete binding
    // or an exception. concat never sees a null name here, because getResourceName throws
    // Resources.NotFoundException for an unknown ID instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
