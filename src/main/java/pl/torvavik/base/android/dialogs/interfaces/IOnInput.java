/*
 * Declares callbacks that receive the dialog of type T; onAdd and onInputGathered return booleans,
 * the latter also receiving the text.
 */
package pl.torvavik.base.android.dialogs.interfaces;

import pl.torvavik.base.android.dialogs.ExtendedDialog;

/**
 * Interfejs interakcji z dialogiem pobierającym dane
 */
public interface IOnInput<T extends ExtendedDialog> {
  boolean onAdd(T dialog);
  void onCancel(T dialog);
  boolean onInputGathered(T dialog, CharSequence input);
  void onDismiss(T dialog);
}
