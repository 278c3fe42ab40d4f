package com.tornetor.androidkeyboard;

import static org.junit.Assert.assertTrue;

import host.HostTest;

import org.junit.Test;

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
}
