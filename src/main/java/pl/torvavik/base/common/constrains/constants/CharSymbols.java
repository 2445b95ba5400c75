/*
 * Single char constants written as hex code units, in no sorted order. An int literal assigned to
 * a char is a compile-time constant, so unlike the ByteSymbols strings these can be switch case
 * labels and are inlined into callers.
 */
package pl.torvavik.base.common.constrains.constants;

/**
 * Interface CharSymbols constant chars.
 */
public interface CharSymbols {
    /**
     * Each hex literal fits in char's range of 0 to 0xFFFF, so the assignment needs no cast.
     */
    char QUESTION = 0x3F;
    char AT = 0x40;
    char LBRACKET = 0x5B;
    char BACKSLASH = 0x5C;
    char RBRACKET = 0x5D;
    char CARET = 0x5E;
    char UNDERSCORE = 0x5F;
    char TAB = 0x09;
    char BACKTICK = 0x60;
    char PERCENT = 0x25;
    char LBRACE = 0x7B;
    char APOSTROPHE = 0x27;
    char PIPE = 0x7C;
    char LPAREN = 0x28;
    char RBRACE = 0x7D;
    char RPAREN = 0x29;
    char TILDE = 0x7E;
    char PLUS = 0x2B;
    char DEL = 0x7F;
    char SLASH = 0x2F;
    char NUL = 0x00;
    char NEWLINE = 0x0A;
    char CARRIAGE_RETURN = 0x0D;
    char ESCAPE = 0x1B;
    char SPACE = 0x20;
    char EXCLAMATION = 0x21;
    char QUOTE = 0x22;
    char HASH = 0x23;
    char DOLLAR = 0x24;
    char AMPERSAND = 0x26;
    char ASTERISK = 0x2A;
    char COMMA = 0x2C;
    char HYPHEN = 0x2D;
    char DOT = 0x2E;
    char COLON = 0x3A;
    char SEMICOLON = 0x3B;
    char LESS_THAN = 0x3C;
    char EQUALS = 0x3D;
    char GREATER_THAN = 0x3E;
}
