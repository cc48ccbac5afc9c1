package ru.zalrotix.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Интерфейс построения диалога
 */
public interface IDialog {
    /**
     * Метод создающий диалог
     * @param savedInstanceState - сохраненное состояние диалога
     * @return диалог
     */
    public Dialog onCreateDialog(final Bundle savedInstanceState);
}
