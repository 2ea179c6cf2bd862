package com.meldaro.washindia.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldaro.washindia.R;

public class RateCardFragment_ViewBinding implements Unbinder {
  private RateCardFragment target;

  @UiThread
  public RateCardFragment_ViewBinding(RateCardFragment target, View source) {
    this.target = target;

    target.rateCardRecyclerView = Utils.findRequiredViewAsType(source, R.id.rateCardRecyclerView, "field 'rateCardRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RateCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rateCardRecyclerView = null;
  }
}
