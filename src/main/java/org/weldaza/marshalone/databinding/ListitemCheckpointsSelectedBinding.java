/*
 * Inflates the listitem_checkpoints_selected layout and holds its root LinearLayout and sixteen
 * required child views as typed final fields. Most of these come in pairs: a text input together
 * with the TextInputLayout that wraps it. Both inflate overloads route the new root into bind.
 * bind looks up all sixteen ids in a fixed order and only then calls the private constructor. A
 * missing view stops binding with a NullPointerException naming the first absent id, and a root
 * that is not a LinearLayout fails the final cast. A caller therefore never receives a partly
 * filled binding.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

public final class ListitemCheckpointsSelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each input is held twice: the TextInputEditText that carries the text and the TextInputLayout
   * around it. Both are required and are looked up separately, so a layout that keeps one and
   * drops the other still fails to bind.
   */
  @NonNull
  public final TextInputEditText cpFeeEditText;

  @NonNull
  public final TextInputLayout cpFeeTextInputLayout;

  @NonNull
  public final TextInputEditText cpNumber1EditText;

  @NonNull
  public final TextInputLayout cpNumber1TextInputLayout;

  @NonNull
  public final TextInputEditText cpNumber2EditText;

  @NonNull
  public final TextInputLayout cpNumber2TextInputLayout;

  @NonNull
  public final TextInputEditText cpServiceMaxTimeEditText;

  @NonNull
  public final TextInputLayout cpServiceMaxTimeTextInputLayout;

  @NonNull
  public final TextInputEditText cpServiceMinTimeEditText;

  @NonNull
  public final TextInputLayout cpServiceMinTimeTextInputLayout;

  @NonNull
  public final TextInputEditText cpTimebarEditText;

  @NonNull
  public final TextInputLayout cpTimebarTextInputLayout;

  /**
   * The type input is a MaterialAutoCompleteTextView rather than an edit text, but it is paired
   * with its own TextInputLayout like the others.
   */
  @NonNull
  public final MaterialAutoCompleteTextView cpTypeAutocompleteTextView;

  @NonNull
  public final TextInputLayout cpTypeTextInputLayout;

  @NonNull
  public final Button saveButton;

  /**
   * A LinearLayout found by id under the root; it is a different view from the root LinearLayout
   * returned by getRoot.
   */
  @NonNull
  public final LinearLayout serviceCPParamsFrame;

  private ListitemCheckpointsSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText cpFeeEditText,
      @NonNull TextInputLayout cpFeeTextInputLayout,
      @NonNull TextInputEditText cpNumber1EditText,
      @NonNull TextInputLayout cpNumber1TextInputLayout,
      @NonNull TextInputEditText cpNumber2EditText,
      @NonNull TextInputLayout cpNumber2TextInputLayout,
      @NonNull TextInputEditText cpServiceMaxTimeEditText,
      @NonNull TextInputLayout cpServiceMaxTimeTextInputLayout,
      @NonNull TextInputEditText cpServiceMinTimeEditText,
      @NonNull TextInputLayout cpServiceMinTimeTextInputLayout,
      @NonNull TextInputEditText cpTimebarEditText,
      @NonNull TextInputLayout cpTimebarTextInputLayout,
      @NonNull MaterialAutoCompleteTextView cpTypeAutocompleteTextView,
      @NonNull TextInputLayout cpTypeTextInputLayout, @NonNull Button saveButton,
      @NonNull LinearLayout serviceCPParamsFrame) {
    this.rootView = rootView;
    this.cpFeeEditText = cpFeeEditText;
    this.cpFeeTextInputLayout = cpFeeTextInputLayout;
    this.cpNumber1EditText = cpNumber1EditText;
    this.cpNumber1TextInputLayout = cpNumber1TextInputLayout;
    this.cpNumber2EditText = cpNumber2EditText;
    this.cpNumber2TextInputLayout = cpNumber2TextInputLayout;
    this.cpServiceMaxTimeEditText = cpServiceMaxTimeEditText;
    this.cpServiceMaxTimeTextInputLayout = cpServiceMaxTimeTextInputLayout;
    this.cpServiceMinTimeEditText = cpServiceMinTimeEditText;
    this.cpServiceMinTimeTextInputLayout = cpServiceMinTimeTextInputLayout;
    this.cpTimebarEditText = cpTimebarEditText;
    this.cpTimebarTextInputLayout = cpTimebarTextInputLayout;
    this.cpTypeAutocompleteTextView = cpTypeAutocompleteTextView;
    this.cpTypeTextInputLayout = cpTypeTextInputLayout;
    this.saveButton = saveButton;
    this.serviceCPParamsFrame = serviceCPParamsFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemCheckpointsSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemCheckpointsSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach; a non-null parent only supplies layout params.
    // Attaching happens by hand below, so bind sees the same root either way.
    View root = inflater.inflate(R.layout.listitem_checkpoints_selected, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, as it is used here without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemCheckpointsSelectedBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id, which is reported below.
    int id;
    missingId: {
      // The lookups run in field order, each edit text before its layout. This order only decides
      // which id appears in the error when several views are missing.
      id = R.id.cpFeeEditText;
      TextInputEditText cpFeeEditText = ViewBindings.findChildViewById(rootView, id);
      if (cpFeeEditText == null) {
        break missingId;
      }

      id = R.id.cpFeeTextInputLayout;
      TextInputLayout cpFeeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpFeeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.cpNumber1EditText;
      TextInputEditText cpNumber1EditText = ViewBindings.findChildViewById(rootView, id);
      if (cpNumber1EditText == null) {
        break missingId;
      }

      id = R.id.cpNumber1TextInputLayout;
      TextInputLayout cpNumber1TextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpNumber1TextInputLayout == null) {
        break missingId;
      }

      id = R.id.cpNumber2EditText;
      TextInputEditText cpNumber2EditText = ViewBindings.findChildViewById(rootView, id);
      if (cpNumber2EditText == null) {
        break missingId;
      }

      id = R.id.cpNumber2TextInputLayout;
      TextInputLayout cpNumber2TextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpNumber2TextInputLayout == null) {
        break missingId;
      }

      id = R.id.cpServiceMaxTimeEditText;
      TextInputEditText cpServiceMaxTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (cpServiceMaxTimeEditText == null) {
        break missingId;
      }

      id = R.id.cpServiceMaxTimeTextInputLayout;
      TextInputLayout cpServiceMaxTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpServiceMaxTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.cpServiceMinTimeEditText;
      TextInputEditText cpServiceMinTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (cpServiceMinTimeEditText == null) {
        break missingId;
      }

      id = R.id.cpServiceMinTimeTextInputLayout;
      TextInputLayout cpServiceMinTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpServiceMinTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.cpTimebarEditText;
      TextInputEditText cpTimebarEditText = ViewBindings.findChildViewById(rootView, id);
      if (cpTimebarEditText == null) {
        break missingId;
      }

      id = R.id.cpTimebarTextInputLayout;
      TextInputLayout cpTimebarTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpTimebarTextInputLayout == null) {
        break missingId;
      }

      id = R.id.cpTypeAutocompleteTextView;
      // The generic lookup is cast to the declared type at this assignment, so a view of another
      // class at this id throws ClassCastException rather than breaking out.
      MaterialAutoCompleteTextView cpTypeAutocompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (cpTypeAutocompleteTextView == null) {
        break missingId;
      }

      id = R.id.cpTypeTextInputLayout;
      TextInputLayout cpTypeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpTypeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.serviceCPParamsFrame;
      LinearLayout serviceCPParamsFrame = ViewBindings.findChildViewById(rootView, id);
      if (serviceCPParamsFrame == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException here,
      // after all sixteen lookups have passed.
      return new ListitemCheckpointsSelectedBinding((LinearLayout) rootView, cpFeeEditText,
          cpFeeTextInputLayout, cpNumber1EditText, cpNumber1TextInputLayout, cpNumber2EditText,
          cpNumber2TextInputLayout, cpServiceMaxTimeEditText, cpServiceMaxTimeTextInputLayout,
          cpServiceMinTimeEditText, cpServiceMinTimeTextInputLayout, cpTimebarEditText,
          cpTimebarTextInputLayout, cpTypeAutocompleteTextView, cpTypeTextInputLayout, saveButton,
          serviceCPParamsFrame);
    }
    // Example: if cpFeeTextInputLayout and saveButton are both absent, the block breaks at the
    // second lookup, and only cpFeeTextInputLayout is named. The fifteenth lookup is never
    // reached.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the full resource name that getResourceName
    // returns, in package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
