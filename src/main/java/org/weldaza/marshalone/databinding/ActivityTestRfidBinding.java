/*
 * Binds the RFID test screen, a LinearLayout root holding eight buttons and two text fields, which
 * are exposed as public final fields. Both inflate overloads inflate the same layout and hand its
 * root to bind, which is also the entry point for an already inflated tree. bind searches the
 * root's descendants for each id in declaration order and stops at the first one it cannot find. A
 * binding object therefore exists only when all ten views were found.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityTestRfidBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCheckState;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final Button btnInvent;

  @NonNull
  public final Button btnInventStop;

  @NonNull
  public final Button btnTX;

  @NonNull
  public final Button btnTXmax;

  @NonNull
  public final Button btnTXmin;

  @NonNull
  public final EditText txtRet;

  @NonNull
  public final EditText txtTX;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityTestRfidBinding(@NonNull LinearLayout rootView, @NonNull Button btnCheckState,
      @NonNull Button btnConnect, @NonNull Button btnDisconnect, @NonNull Button btnInvent,
      @NonNull Button btnInventStop, @NonNull Button btnTX, @NonNull Button btnTXmax,
      @NonNull Button btnTXmin, @NonNull EditText txtRet, @NonNull EditText txtTX) {
    this.rootView = rootView;
    this.btnCheckState = btnCheckState;
    this.btnConnect = btnConnect;
    this.btnDisconnect = btnDisconnect;
    this.btnInvent = btnInvent;
    this.btnInventStop = btnInventStop;
    this.btnTX = btnTX;
    this.btnTXmax = btnTXmax;
    this.btnTXmin = btnTXmin;
    this.txtRet = txtRet;
    this.txtTX = txtTX;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestRfidBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent: the root gets no layout parameters from a parent
    // and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestRfidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. Attaching by hand afterwards keeps one path into bind and
    // still lets a non-null parent supply layout parameters. attachToParent true requires a
    // non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_test_rfid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestRfidBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block turns each failed lookup into a jump to the shared error path below,
    // instead of repeating the throw ten times. id is assigned before every lookup, so it always
    // names the view being searched for.
    missingId: {
      id = R.id.btnCheckState;
      Button btnCheckState = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckState == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnDisconnect;
      Button btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btnInvent;
      Button btnInvent = ViewBindings.findChildViewById(rootView, id);
      if (btnInvent == null) {
        break missingId;
      }

      id = R.id.btnInventStop;
      Button btnInventStop = ViewBindings.findChildViewById(rootView, id);
      if (btnInventStop == null) {
        break missingId;
      }

      id = R.id.btnTX;
      Button btnTX = ViewBindings.findChildViewById(rootView, id);
      if (btnTX == null) {
        break missingId;
      }

      id = R.id.btnTXmax;
      Button btnTXmax = ViewBindings.findChildViewById(rootView, id);
      if (btnTXmax == null) {
        break missingId;
      }

      id = R.id.btnTXmin;
      Button btnTXmin = ViewBindings.findChildViewById(rootView, id);
      if (btnTXmin == null) {
        break missingId;
      }

      id = R.id.txtRet;
      EditText txtRet = ViewBindings.findChildViewById(rootView, id);
      if (txtRet == null) {
        break missingId;
      }

      id = R.id.txtTX;
      EditText txtTX = ViewBindings.findChildViewById(rootView, id);
      if (txtTX == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Any other root type raises
      // ClassCastException here rather than a missing-view error.
      return new ActivityTestRfidBinding((LinearLayout) rootView, btnCheckState, btnConnect,
          btnDisconnect, btnInvent, btnInventStop, btnTX, btnTXmax, btnTXmin, txtRet, txtTX);
    }
    // getResourceName turns the numeric id into its package:type/entry name. If btnInvent were the
    // first absent view, the message would end in <package>:id/btnInvent, even when later views
    // are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
