/*
 * Connects a ColorPickerHexInputDialog to its layout. The constructor looks up each view by id
 * under a source view, stores it in a field of the dialog, and hooks click handlers that call the
 * dialog's onViewClicked, with one key also calling onDeleteLongClick on a long press. It keeps
 * its own reference to every view it put a listener on, so unbind can later clear both the
 * dialog's fields and those listeners. Binding must happen after the dialog's content exists, and
 * unbind may run once; a second call throws.
 */
package com.prilaren.instories.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garviria.instories.R;

public class ColorPickerHexInputDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind, so a null value here marks a finished
   * unbind.
   */
  private ColorPickerHexInputDialog target;

  /**
   * Each of these fields keeps the view a listener was set on, only so unbind can detach it; views
   * bound without a listener, such as newColorPanel and rlabcdef, have no such field.
   */
  private View tvDeleteView;
  private View tvAView;
  private View tvBView;
  private View tvCView;
  private View tvDView;
  private View tvEView;
  private View tvFView;
  private View tv1View;
  private View tv2View;
  private View tv3View;
  private View tv4View;
  private View tv5View;
  private View tv6View;
  private View tv7View;
  private View tv8View;
  private View tv9View;
  private View tvCancelView;
  private View tv0View;
  private View tvDoneView;
  private View btnDyeView;
  private View blankSpaceView;

  @UiThread
  public ColorPickerHexInputDialog_ViewBinding(ColorPickerHexInputDialog target) {
    // Uses the window's decor view as the search root, so the dialog's content must already be
    // set, or the lookups under it fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ColorPickerHexInputDialog_ViewBinding(final ColorPickerHexInputDialog target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException when the id is absent under source; the quoted
    // text names the field and methods in that message.
    target.newColorPanel = Utils.findRequiredView(source, R.id.color_view, "field 'newColorPanel'");
    // Typed lookup: the view must also be an EditText, or the cast fails with an exception naming
    // this field.
    target.etHex = Utils.findRequiredViewAsType(source, R.id.color_message, "field 'etHex'", EditText.class);
    // One local is reused for every view that gets a listener, since each is needed both for the
    // cast and for the listener calls.
    View view;
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete', method 'onViewClicked', and method 'onDeleteLongClick'");
    target.tvDelete = Utils.castView(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    // The debouncing listener drops a click while an earlier click from any bound view is still
    // waiting for its re-enable step on the main thread, so quick double taps reach onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Returns onDeleteLongClick's result: true consumes the press so no click fires on release,
    // while false lets a click follow.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onDeleteLongClick();
      }
    });
    // From here each key repeats the same four steps: find the view, cast it into the dialog's
    // field, remember it, and route its click to onViewClicked.
    view = Utils.findRequiredView(source, R.id.tvA, "field 'tvA' and method 'onViewClicked'");
    target.tvA = Utils.castView(view, R.id.tvA, "field 'tvA'", TextView.class);
    tvAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every key shares onViewClicked, so the dialog must tell the keys apart by the clicked
        // view's id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvB, "field 'tvB' and method 'onViewClicked'");
    target.tvB = Utils.castView(view, R.id.tvB, "field 'tvB'", TextView.class);
    tvBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvC, "field 'tvC' and method 'onViewClicked'");
    target.tvC = Utils.castView(view, R.id.tvC, "field 'tvC'", TextView.class);
    tvCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvD, "field 'tvD' and method 'onViewClicked'");
    target.tvD = Utils.castView(view, R.id.tvD, "field 'tvD'", TextView.class);
    tvDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvE, "field 'tvE' and method 'onViewClicked'");
    target.tvE = Utils.castView(view, R.id.tvE, "field 'tvE'", TextView.class);
    tvEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvF, "field 'tvF' and method 'onViewClicked'");
    target.tvF = Utils.castView(view, R.id.tvF, "field 'tvF'", TextView.class);
    tvFView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The same pattern follows for tv1 to tv9; adding a key means a field here, a binding block,
    // and a matching step in unbind.
    view = Utils.findRequiredView(source, R.id.tv1, "field 'tv1' and method 'onViewClicked'");
    target.tv1 = Utils.castView(view, R.id.tv1, "field 'tv1'", TextView.class);
    tv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv2, "field 'tv2' and method 'onViewClicked'");
    target.tv2 = Utils.castView(view, R.id.tv2, "field 'tv2'", TextView.class);
    tv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv3, "field 'tv3' and method 'onViewClicked'");
    target.tv3 = Utils.castView(view, R.id.tv3, "field 'tv3'", TextView.class);
    tv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv4, "field 'tv4' and method 'onViewClicked'");
    target.tv4 = Utils.castView(view, R.id.tv4, "field 'tv4'", TextView.class);
    tv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv5, "field 'tv5' and method 'onViewClicked'");
    target.tv5 = Utils.castView(view, R.id.tv5, "field 'tv5'", TextView.class);
    tv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv6, "field 'tv6' and method 'onViewClicked'");
    target.tv6 = Utils.castView(view, R.id.tv6, "field 'tv6'", TextView.class);
    tv6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv7, "field 'tv7' and method 'onViewClicked'");
    target.tv7 = Utils.castView(view, R.id.tv7, "field 'tv7'", TextView.class);
    tv7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv8, "field 'tv8' and method 'onViewClicked'");
    target.tv8 = Utils.castView(view, R.id.tv8, "field 'tv8'", TextView.class);
    tv8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv9, "field 'tv9' and method 'onViewClicked'");
    target.tv9 = Utils.castView(view, R.id.tv9, "field 'tv9'", TextView.class);
    tv9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // tvCancel also goes to onViewClicked; the binding itself never dismisses the dialog.
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv0, "field 'tv0' and method 'onViewClicked'");
    target.tv0 = Utils.castView(view, R.id.tv0, "field 'tv0'", TextView.class);
    tv0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDone, "field 'tvDone' and method 'onViewClicked'");
    // Cast to ImageView, so the dialog's field and the layout's view must both be of that type, or
    // castView throws.
    target.tvDone = Utils.castView(view, R.id.tvDone, "field 'tvDone'", ImageView.class);
    tvDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Bound without a listener, so unbind only clears this field.
    target.rlabcdef = Utils.findRequiredViewAsType(source, R.id.rl_abcdrf, "field 'rlabcdef'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_dye, "field 'btnDye' and method 'onViewClicked'");
    target.btnDye = Utils.castView(view, R.id.bt_dye, "field 'btnDye'", ImageView.class);
    btnDyeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // No cast here: blankSpace is held as a plain View, so any view type in the layout fits, and
    // its taps go to the same handler as the keys.
    view = Utils.findRequiredView(source, R.id.blank_space, "field 'blankSpace' and method 'onViewClicked'");
    target.blankSpace = view;
    blankSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this version, as CallSuper requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and nulling the field before any other step makes a second unbind throw
    // rather than touch cleared fields.
    ColorPickerHexInputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the dialog's references to every bound view, including those bound without a listener.
    target.newColorPanel = null;
    target.etHex = null;
    target.tvDelete = null;
    target.tvA = null;
    target.tvB = null;
    target.tvC = null;
    target.tvD = null;
    target.tvE = null;
    target.tvF = null;
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.tv5 = null;
    target.tv6 = null;
    target.tv7 = null;
    target.tv8 = null;
    target.tv9 = null;
    target.tvCancel = null;
    target.tv0 = null;
    target.tvDone = null;
    target.rlabcdef = null;
    target.btnDye = null;
    target.blankSpace = null;

    // Listeners are removed because each one holds the dialog; the delete key needs both its click
    // and long-press listeners cleared.
    tvDeleteView.setOnClickListener(null);
    tvDeleteView.setOnLongClickListener(null);
    tvDeleteView = null;
    tvAView.setOnClickListener(null);
    tvAView = null;
    tvBView.setOnClickListener(null);
    tvBView = null;
    tvCView.setOnClickListener(null);
    tvCView = null;
    tvDView.setOnClickListener(null);
    tvDView = null;
    tvEView.setOnClickListener(null);
    tvEView = null;
    tvFView.setOnClickListener(null);
    tvFView = null;
    tv1View.setOnClickListener(null);
    tv1View = null;
    tv2View.setOnClickListener(null);
    tv2View = null;
    tv3View.setOnClickListener(null);
    tv3View = null;
    tv4View.setOnClickListener(null);
    tv4View = null;
    tv5View.setOnClickListener(null);
    tv5View = null;
    tv6View.setOnClickListener(null);
    tv6View = null;
    tv7View.setOnClickListener(null);
    tv7View = null;
    tv8View.setOnClickListener(null);
    tv8View = null;
    tv9View.setOnClickListener(null);
    tv9View = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tv0View.setOnClickListener(null);
    tv0View = null;
    tvDoneView.setOnClickListener(null);
    tvDoneView = null;
    btnDyeView.setOnClickListener(null);
    btnDyeView = null;
    // blankSpace is last; after this step every stored view is null and the binding holds nothing.
    blankSpaceView.setOnClickListener(null);
    blankSpaceView = null;
  }
}
