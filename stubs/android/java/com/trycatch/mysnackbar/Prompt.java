// Stand-in for the TSnackbar library (not served): the prompt themes and their background colors.
package com.trycatch.mysnackbar;

public enum Prompt {
    SUCCESS(0xFF4CAF50),
    ERROR(0xFFF44336),
    WARNING(0xFFFFA000);

    final int color;

    Prompt(int color) {
        this.color = color;
    }
}
