/*
 * Binds a RegisterActivity's views to its fields and to its click handling. inject looks up each
 * required view by id in the given source and casts it into the matching target field. For the
 * four clickable views it also installs a listener that forwards the click to target.onClick.
 * reset later nulls those same fields, and inject must run after the layout is in place, since
 * every lookup is required.
 */
package com.zalrivia.ydxiyiji.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalrivia.ydxiyiji.R;

public class RegisterActivity$$ViewInjector {
  /**
   * Each anonymous listener captures the final target, so all four call back into this same
   * activity instance; they are identical, and onClick tells them apart by view id.
   */
  public static void inject(ButterKnife.Finder finder, final RegisterActivity target, Object source) {
    View view;
    // The text names the field and method being bound, and goes into the error raised when the id
    // is absent from the source.
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
    target.tvBack = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onClick'");
    target.tvCommit = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.etPhone = (EditText) finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.tv_getCode, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.etPassword1 = (EditText) finder.findRequiredView(source, R.id.et_password1, "field 'etPassword1'");
    target.etPassword2 = (EditText) finder.findRequiredView(source, R.id.et_password2, "field 'etPassword2'");
    target.etImageCode = (EditText) finder.findRequiredView(source, R.id.et_imageCode, "field 'etImageCode'");
    view = finder.findRequiredView(source, R.id.iv_imageCode, "field 'ivImageCode' and method 'onClick'");
    target.ivImageCode = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.etSmsCode = (EditText) finder.findRequiredView(source, R.id.et_smsCode, "field 'etSmsCode'");
  }

  public static void reset(RegisterActivity target) {
    // Clears exactly the fields that inject set; the listeners stay attached to the views.
    target.tvBack = null;
    target.tvCommit = null;
    target.etPhone = null;
    target.tvGetCode = null;
    target.etPassword1 = null;
    target.etPassword2 = null;
    target.etImageCode = null;
    target.ivImageCode = null;
    target.etSmsCode = null;
  }
}
