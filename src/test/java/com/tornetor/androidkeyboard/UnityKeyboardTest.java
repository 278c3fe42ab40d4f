package com.tornetor.androidkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import host.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UnityKeyboardTest extends HostTest {
    @Test
    public void typedTextIsDoneAndBackCancels() throws Exception {
        String shown = host.run(
                "new kb com.tornetor.androidkeyboard.UnityKeyboard",
                "call kb Init",
                "call kb Show \"hello\" 0 false false false",
                "screen",
                "call kb KeyboardIsActive");
        assertTrue(shown, shown.contains("KeyboardEditText \"hello\""));
        assertTrue(shown, shown.endsWith("=> true\n"));

        String done = host.run(
                "type KeyboardEditText \"hello world\"",
                "click KeyboardButton",
                "call kb IsDone",
                "call kb GetText",
                "call kb KeyboardIsActive");
        assertTrue(done, done.contains("IsDone\n=> true"));
        assertTrue(done, done.contains("=> \"hello world\""));
        assertTrue(done, done.endsWith("=> false\n"));

        String canceled = host.run(
                "call kb Show \"again\" 0 false false false",
                "call kb SetText \"abcdef\"",
                "call kb SetCursorPosition 2",
                "call kb GetCursorStart",
                "back",
                "call kb KeyboardIsActive",
                "call kb WasCanceled");
        assertTrue(canceled, canceled.contains("GetCursorStart\n=> 2"));
        assertTrue(canceled, canceled.contains("KeyboardIsActive\n=> false"));
        assertTrue(canceled, canceled.endsWith("WasCanceled\n=> true\n"));
    }

    @Test
    public void theEmailKeyboardsActionKeyIsDone() throws Exception {
        host.run("new kb com.tornetor.androidkeyboard.UnityKeyboard", "call kb Init", "call kb Show \"a@b.example\" 7 false false false");
        KeyboardEditText edit = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        // the keyboard reports the action of the field's options
        edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        String done = host.run("call kb IsDone");
        assertTrue(done, done.endsWith("IsDone\n=> true\n"));
    }

    private static KeyboardEditText find(View view) {
        if (view instanceof KeyboardEditText) return (KeyboardEditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KeyboardEditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
