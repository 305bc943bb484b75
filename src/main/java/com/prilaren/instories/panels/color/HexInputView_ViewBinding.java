/*
 * Wires a HexInputView's layout to it in the ButterKnife style. The constructor looks up three
 * views and stores them in the target's fields. It then finds sixteen hex digit buttons and three
 * action buttons and attaches debouncing click listeners that forward to the target's handlers.
 * The button views are kept in fields only so that unbind() can detach those listeners later. Each
 * instance binds once and can be unbound once, and every lookup is required, so the layout must
 * already be inflated under the source view when the constructor runs.
 */
package com.prilaren.instories.panels.color;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class HexInputView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind(), which uses the null value to detect a
   * second call.
   */
  private HexInputView target;

  /**
   * Each of the nineteen button fields is read only by unbind(), to remove that view's listener;
   * nothing else uses them.
   */
  private View btn0View;

  private View btn1View;

  private View btn2View;

  private View btn3View;

  private View btn4View;

  private View btn5View;

  private View btn6View;

  private View btn7View;

  private View btn8View;

  private View btn9View;

  private View btnAView;

  private View btnBView;

  private View btnCView;

  private View btnDView;

  private View btnEView;

  private View btnFView;

  private View deleteBtnView;

  private View cancelBtnView;

  private View doneBtnView;

  @UiThread
  public HexInputView_ViewBinding(HexInputView target) {
    this(target, target);
  }

  @UiThread
  public HexInputView_ViewBinding(final HexInputView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class, so a
    // layout that drops or retypes panel or input_text_view fails here at bind time instead of
    // later with a null.
    target.panel = Utils.findRequiredViewAsType(source, R.id.panel, "field 'panel'", ViewGroup.class);
    // preview is bound as a plain View, so any view type may carry that id.
    target.preview = Utils.findRequiredView(source, R.id.preview, "field 'preview'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.input_text_view, "field 'textView'", TextView.class);
    // One local is reused for every lookup; the reference that matters afterwards is the copy
    // saved into the matching field.
    View view;
    view = Utils.findRequiredView(source, R.id.input_0_btn, "method 'onInputBtnClick'");
    btn0View = view;
    // In ButterKnife the debouncing state is shared by all such listeners: after one click is
    // handled, clicks on any debounced view are ignored until the main thread runs its next posted
    // task, so two taps in the same frame give one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam throws if the clicked view is not a Button, so every input_0_btn..input_f_btn id
        // must be a Button. The handler gets the pressed Button itself, not an index.
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    // Same wiring as input_0_btn; all sixteen hex buttons call onInputBtnClick, so the target
    // receives the pressed Button and has to work out the digit from it.
    view = Utils.findRequiredView(source, R.id.input_1_btn, "method 'onInputBtnClick'");
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_2_btn, "method 'onInputBtnClick'");
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_3_btn, "method 'onInputBtnClick'");
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_4_btn, "method 'onInputBtnClick'");
    btn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_5_btn, "method 'onInputBtnClick'");
    btn5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_6_btn, "method 'onInputBtnClick'");
    btn6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_7_btn, "method 'onInputBtnClick'");
    btn7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_8_btn, "method 'onInputBtnClick'");
    btn8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_9_btn, "method 'onInputBtnClick'");
    btn9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_a_btn, "method 'onInputBtnClick'");
    btnAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_b_btn, "method 'onInputBtnClick'");
    btnBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_c_btn, "method 'onInputBtnClick'");
    btnCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_d_btn, "method 'onInputBtnClick'");
    btnDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_e_btn, "method 'onInputBtnClick'");
    btnEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.input_f_btn, "method 'onInputBtnClick'");
    btnFView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputBtnClick(Utils.castParam(p0, "doClick", 0, "onInputBtnClick", 0, Button.class));
      }
    });
    // The delete, cancel and done handlers take no argument, so these ids need only exist; no
    // Button cast is done for them.
    view = Utils.findRequiredView(source, R.id.delete_btn, "method 'onDeleteBtnClick'");
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancelBtnClick'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_btn, "method 'onDoneBtnClick'");
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HexInputView target = this.target;
    // The local copy plus nulling the field first makes a second call throw right away instead of
    // calling setOnClickListener on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code in HexInputView that reads panel, preview or textView gets null.
    target.panel = null;
    target.preview = null;
    target.textView = null;

    // Removing each listener drops the anonymous listener's captured reference to the target, so a
    // button that outlives the binding no longer keeps the HexInputView reachable; the field is
    // then nulled.
    btn0View.setOnClickListener(null);
    btn0View = null;
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
    btn4View.setOnClickListener(null);
    btn4View = null;
    btn5View.setOnClickListener(null);
    btn5View = null;
    btn6View.setOnClickListener(null);
    btn6View = null;
    btn7View.setOnClickListener(null);
    btn7View = null;
    btn8View.setOnClickListener(null);
    btn8View = null;
    btn9View.setOnClickListener(null);
    btn9View = null;
    btnAView.setOnClickListener(null);
    btnAView = null;
    btnBView.setOnClickListener(null);
    btnBView = null;
    btnCView.setOnClickListener(null);
    btnCView = null;
    btnDView.setOnClickListener(null);
    btnDView = null;
    btnEView.setOnClickListener(null);
    btnEView = null;
    btnFView.setOnClickListener(null);
    btnFView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
  }
}
