/*
 * Shows an on-screen keypad: a grid built from the R.array.buttons strings edits the text in
 * txtCurNumber, and an Add button submits it. The listener comes from the constructor or, when
 * that is null, from the host context in onAttach, so it is set before any view exists. Each grid
 * tap vibrates, changes the text and then reports the whole current text through onKeyPressed. Add
 * passes the text to onAddPressed and then clears the field.
 */
package org.weldaza.marshalone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.event_interfaces.KeyboardEvent;
import org.weldaza.utils.Constants;

import ru.zalrotix.logger.core.Logger;

public class KeyboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag that this fragment's entries are logged under with Logger.log.
     */
    final String LT = "vtKeyboard";
    final String LTimportant = "vtLogsKeyboard";
    /**
     * Receives key and Add events; it stays null until the constructor or onAttach sets it.
     */
    KeyboardEvent _keyboardEvent;

    public KeyboardFragment(KeyboardEvent keyboardEvent)
    {
        this._keyboardEvent = keyboardEvent;
    }

    /**
     * Used when the system rebuilds the fragment; the host activity is then the listener.
     */
    public KeyboardFragment()
    {
        this(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used only when no listener was passed in, so a constructor argument takes precedence; a
        // host that does not implement KeyboardEvent throws ClassCastException here.
        if (_keyboardEvent == null)
            _keyboardEvent = (KeyboardEvent) context;
    }

    public TextView txtCurNumber;
    Button btnAdd;
    Vibrator vibrator;

    GridView btn;
    ArrayAdapter<String> btnAdapter;
    String[] buttons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(LT, this);

        // getContext is non-null here because onCreateView runs only while the fragment is
        // attached.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        View v = inflater.inflate(R.layout.keyboard, container, false);

        txtCurNumber = (TextView)v.findViewById(R.id.txtCurNumber);

        btnAdd = (Button)v.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        buttons = getResources().getStringArray(R.array.buttons);

        // Each grid cell inflates keyboard_grid_item and shows its label in that layout's btnGrid
        // TextView.
        btnAdapter = new ArrayAdapter<>(getContext(), R.layout.keyboard_grid_item, R.id.btnGrid, buttons);

        btn = (GridView) v.findViewById(R.id.gridViewButtons);
        btn.setAdapter(btnAdapter);
        // Position 9 clears the number, position 11 deletes the last digit, the rest append their label
        btn.setOnItemClickListener((parent, view, position, id) -> {
            // Passing -1 as the repeat index plays the vibration pattern once, without looping.
            vibrator.vibrate(Constants.vibKey, -1);
            if (position == 9)
            {
                txtCurNumber.setText("");
            }
            else
            if (position == 11)
            {
                String tmpStr = txtCurNumber.getText().toString();
                // Guards the empty case, where substring(0, -1) would throw; otherwise "123"
                // becomes "12".
                if (tmpStr.length() > 0) {
                    txtCurNumber.setText(tmpStr.substring(0, tmpStr.length() - 1));
                }
            }
            else {
                // Appends the tapped cell's label, so "12" followed by the label "5" gives "125".
                txtCurNumber.setText(txtCurNumber.getText().toString() + parent.getAdapter().getItem(position).toString());
            }
            // Runs after every tap, including clear and delete, so the listener sees the text as
            // it now stands, for example "" after a clear.
            _keyboardEvent.onKeyPressed(txtCurNumber.getText().toString());
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only btnAdd has this fragment as its listener, so any other id falls through and nothing
        // happens.
        switch(v.getId())
        {
            case R.id.btnAdd:
                Logger.log(LT, this,"button Add");
                // The listener gets the text before it is cleared, and clearing afterwards makes
                // the next entry start empty.
                _keyboardEvent.onAddPressed(txtCurNumber.getText().toString());
                txtCurNumber.setText("");
                break;
        }
    }
}
