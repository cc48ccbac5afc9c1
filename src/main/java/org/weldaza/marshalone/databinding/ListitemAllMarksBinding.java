/*
 * Binds the listitem_all_marks layout, a RelativeLayout holding an ImageButton and two TextViews,
 * into one object with public fields. inflate builds the view tree and calls bind. bind resolves
 * btnDelete, mark_time and marshal_num in that order and builds the object only when all three are
 * found. Otherwise it throws, naming the first absent id.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemAllMarksBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final TextView markTime;

  @NonNull
  public final TextView marshalNum;

  private ListitemAllMarksBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnDelete, @NonNull TextView markTime, @NonNull TextView marshalNum) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.markTime = markTime;
    this.marshalNum = marshalNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAllMarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAllMarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout parameters from parent but is attached only below, so root is the
    // inflated RelativeLayout and not parent.
    View root = inflater.inflate(R.layout.listitem_all_marks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAllMarksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The first null lookup ends the block, and the lookups after it are skipped. If mark_time is
    // absent, id is R.id.mark_time when the block exits, and marshal_num is never looked up.
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      // The layout ids mark_time and marshal_num are snake-case, while the fields markTime and
      // marshalNum are camel-case. Renaming either id in the layout breaks these lookups.
      id = R.id.mark_time;
      TextView markTime = ViewBindings.findChildViewById(rootView, id);
      if (markTime == null) {
        break missingId;
      }

      id = R.id.marshal_num;
      TextView marshalNum = ViewBindings.findChildViewById(rootView, id);
      if (marshalNum == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ListitemAllMarksBinding((RelativeLayout) rootView, btnDelete, markTime,
          marshalNum);
    }
    // Converts the id that failed into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
