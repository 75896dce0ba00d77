/*
 * Binds the views of the feedback screen to fields of FeedbackActivity, looking each one up by id
 * in a root view and failing if any is missing or has the wrong type. The submit card and the
 * add-picture icon also get click listeners, and both forward to the same onViewClicked method on
 * the activity. The binding holds the activity until unbind is called, which nulls every bound
 * field and removes both listeners. unbind may run only once per binding.
 */
package com.dradanor.osportplus.function.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradanor.osportplus.view.ThemeEditText;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  /**
   * Keeps the raw submit view so unbind can remove the click listener attached to it.
   */
  private View viewCdSubmit;

  /**
   * Keeps the raw add-picture view for the same reason: unbind removes its click listener.
   */
  private View viewIvAddpic;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set before this runs, or every required lookup fails.
   */
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup here is required: a missing id or a view of a different class throws at once. The
   * quoted description names the field in that error message.
   */
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    target.tvToolbarConnectTitle = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.tv_toolbar_connect_title, "field 'tvToolbarConnectTitle'", TextView.class);
    target.tvToolbarConnectReload = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.tv_toolbar_connect_reload, "field 'tvToolbarConnectReload'", TextView.class);
    target.imgToolbarConnectHelp = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.img_toolbar_connect_help, "field 'imgToolbarConnectHelp'", ImageView.class);
    target.imgToolbarConnectScan = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.img_toolbar_connect_scan, "field 'imgToolbarConnectScan'", ImageView.class);
    target.toolbarConnect = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.toolbar_connect, "field 'toolbarConnect'", Toolbar.class);
    target.rvIamges = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.rv_iamges, "field 'rvIamges'", RecyclerView.class);
    target.etMessage = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.et_message, "field 'etMessage'", EditText.class);
    View view;
    // The view is found first and cast in a separate step because the uncast View is also stored
    // and given a listener.
    view = Utils.findRequiredView(source, com.dradanor.osportplus.R.id.cd_submit, "field 'cdSubmit' and method 'onViewClicked'");
    target.cdSubmit = Utils.castView(view, com.dradanor.osportplus.R.id.cd_submit, "field 'cdSubmit'", CardView.class);
    viewCdSubmit = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.dradanor.osportplus.R.id.iv_addpic, "field 'ivAddpic' and method 'onViewClicked'");
    target.ivAddpic = Utils.castView(view, com.dradanor.osportplus.R.id.iv_addpic, "field 'ivAddpic'", ImageView.class);
    viewIvAddpic = view;
    // This listener calls the same onViewClicked as the submit card, so the activity must tell the
    // two apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvBrand = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.tv_brand, "field 'tvBrand'", TextView.class);
    target.etBrand = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.et_brand, "field 'etBrand'", ThemeEditText.class);
    target.llBrand = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.ll_brand, "field 'llBrand'", LinearLayout.class);
    target.etModel = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.et_model, "field 'etModel'", ThemeEditText.class);
    target.llModel = Utils.findRequiredViewAsType(source, com.dradanor.osportplus.R.id.ll_model, "field 'llModel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied and cleared before any field is reset, so a second call finds null and
    // throws instead of clearing twice.
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvToolbarConnectTitle = null;
    target.tvToolbarConnectReload = null;
    target.imgToolbarConnectHelp = null;
    target.imgToolbarConnectScan = null;
    target.toolbarConnect = null;
    target.rvIamges = null;
    target.etMessage = null;
    target.cdSubmit = null;
    target.ivAddpic = null;
    target.tvBrand = null;
    target.etBrand = null;
    target.llBrand = null;
    target.etModel = null;
    target.llModel = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which capture
    // the activity.
    viewCdSubmit.setOnClickListener(null);
    viewCdSubmit = null;
    viewIvAddpic.setOnClickListener(null);
    viewIvAddpic = null;
  }
}
