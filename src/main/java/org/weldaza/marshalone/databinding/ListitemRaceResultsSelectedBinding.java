/*
 * Holds direct references to the seventeen child views of the listitem_race_results_selected row
 * layout: three buttons, four LinearLayout containers, six labels, one Spinner and three EditText
 * fields. An instance comes from inflating that layout or from binding a view that is already
 * inflated. Both inflate overloads end in bind, which looks up each child by id in a fixed order
 * and hands the results to the private constructor. Because all fields are final and non-null,
 * callers can use any of them without checks. getRoot returns the LinearLayout that holds the
 * whole row.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemRaceResultsSelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnApplyPenalty;

  @NonNull
  public final Button btnCancelStart;

  @NonNull
  public final Button btnHallOfFame;

  /**
   * These four LinearLayout fields are containers inside the row rather than leaf widgets. Their
   * children are not bound here, apart from the listed widgets that happen to sit inside them.
   */
  @NonNull
  public final LinearLayout frmDNFComment;

  @NonNull
  public final LinearLayout frmDNFReason;

  @NonNull
  public final LinearLayout frmPenalty;

  @NonNull
  public final LinearLayout frmPenaltyComment;

  @NonNull
  public final TextView lblClass;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblNumber;

  @NonNull
  public final TextView lblPhone;

  @NonNull
  public final TextView lblPosition;

  /**
   * This is the only Spinner in the binding. It is looked up like the other views and gets no
   * adapter or selection here.
   */
  @NonNull
  public final Spinner lstDNF;

  @NonNull
  public final EditText txtDNFComment;

  @NonNull
  public final EditText txtPenalty;

  @NonNull
  public final EditText txtPenaltyComment;

  /**
   * Private, so instances come only from bind. The argument order must match the lookup order in
   * bind, because several parameters share a type: eight TextView, four LinearLayout, three Button
   * and three EditText. Swapping two of the same type would still compile but would point the
   * fields at the wrong widgets.
   */
  private ListitemRaceResultsSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnApplyPenalty, @NonNull Button btnCancelStart,
      @NonNull Button btnHallOfFame, @NonNull LinearLayout frmDNFComment,
      @NonNull LinearLayout frmDNFReason, @NonNull LinearLayout frmPenalty,
      @NonNull LinearLayout frmPenaltyComment, @NonNull TextView lblClass,
      @NonNull TextView lblInfo, @NonNull TextView lblName, @NonNull TextView lblNumber,
      @NonNull TextView lblPhone, @NonNull TextView lblPosition, @NonNull Spinner lstDNF,
      @NonNull EditText txtDNFComment, @NonNull EditText txtPenalty,
      @NonNull EditText txtPenaltyComment) {
    this.rootView = rootView;
    this.btnApplyPenalty = btnApplyPenalty;
    this.btnCancelStart = btnCancelStart;
    this.btnHallOfFame = btnHallOfFame;
    this.frmDNFComment = frmDNFComment;
    this.frmDNFReason = frmDNFReason;
    this.frmPenalty = frmPenalty;
    this.frmPenaltyComment = frmPenaltyComment;
    this.lblClass = lblClass;
    this.lblInfo = lblInfo;
    this.lblName = lblName;
    this.lblNumber = lblNumber;
    this.lblPhone = lblPhone;
    this.lblPosition = lblPosition;
    this.lstDNF = lstDNF;
    this.txtDNFComment = txtDNFComment;
    this.txtPenalty = txtPenalty;
    this.txtPenaltyComment = txtPenaltyComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemRaceResultsSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is no container to build the root's layout params from, and the row is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemRaceResultsSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater give the root layout params
    // suited to that parent, while addView below does any attaching. If attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.listitem_race_results_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemRaceResultsSelectedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The seventeen lookups run in the order listed, and each one stores its id in id before it is
    // checked. A break therefore reports only the first missing view. For example, if both
    // btnHallOfFame and lblPhone are absent, the message names btnHallOfFame, because it is
    // checked third and lblPhone thirteenth.
    missingId: {
      id = R.id.btnApplyPenalty;
      Button btnApplyPenalty = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyPenalty == null) {
        break missingId;
      }

      id = R.id.btnCancelStart;
      Button btnCancelStart = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelStart == null) {
        break missingId;
      }

      id = R.id.btnHallOfFame;
      Button btnHallOfFame = ViewBindings.findChildViewById(rootView, id);
      if (btnHallOfFame == null) {
        break missingId;
      }

      // The four containers are resolved right after the buttons. Any of them missing stops
      // binding just as a missing widget does, because every view in this binding is required.
      id = R.id.frmDNFComment;
      LinearLayout frmDNFComment = ViewBindings.findChildViewById(rootView, id);
      if (frmDNFComment == null) {
        break missingId;
      }

      id = R.id.frmDNFReason;
      LinearLayout frmDNFReason = ViewBindings.findChildViewById(rootView, id);
      if (frmDNFReason == null) {
        break missingId;
      }

      id = R.id.frmPenalty;
      LinearLayout frmPenalty = ViewBindings.findChildViewById(rootView, id);
      if (frmPenalty == null) {
        break missingId;
      }

      id = R.id.frmPenaltyComment;
      LinearLayout frmPenaltyComment = ViewBindings.findChildViewById(rootView, id);
      if (frmPenaltyComment == null) {
        break missingId;
      }

      id = R.id.lblClass;
      TextView lblClass = ViewBindings.findChildViewById(rootView, id);
      if (lblClass == null) {
        break missingId;
      }

      id = R.id.lblInfo;
      TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblInfo == null) {
        break missingId;
      }

      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lblNumber;
      TextView lblNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber == null) {
        break missingId;
      }

      id = R.id.lblPhone;
      TextView lblPhone = ViewBindings.findChildViewById(rootView, id);
      if (lblPhone == null) {
        break missingId;
      }

      id = R.id.lblPosition;
      TextView lblPosition = ViewBindings.findChildViewById(rootView, id);
      if (lblPosition == null) {
        break missingId;
      }

      // The generic return type of findChildViewById is inferred from the variable here. If a view
      // with this id exists but is not a Spinner, the assignment fails with a ClassCastException
      // instead of a null result.
      id = R.id.lstDNF;
      Spinner lstDNF = ViewBindings.findChildViewById(rootView, id);
      if (lstDNF == null) {
        break missingId;
      }

      id = R.id.txtDNFComment;
      EditText txtDNFComment = ViewBindings.findChildViewById(rootView, id);
      if (txtDNFComment == null) {
        break missingId;
      }

      id = R.id.txtPenalty;
      EditText txtPenalty = ViewBindings.findChildViewById(rootView, id);
      if (txtPenalty == null) {
        break missingId;
      }

      id = R.id.txtPenaltyComment;
      EditText txtPenaltyComment = ViewBindings.findChildViewById(rootView, id);
      if (txtPenaltyComment == null) {
        break missingId;
      }

      // rootView must be a LinearLayout. Otherwise this cast throws ClassCastException after all
      // lookups have succeeded.
      return new ListitemRaceResultsSelectedBinding((LinearLayout) rootView, btnApplyPenalty,
          btnCancelStart, btnHallOfFame, frmDNFComment, frmDNFReason, frmPenalty, frmPenaltyComment,
          lblClass, lblInfo, lblName, lblNumber, lblPhone, lblPosition, lstDNF, txtDNFComment,
          txtPenalty, txtPenaltyComment);
    }
    // The id left by the failing step is turned into its full package:type/entry resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
