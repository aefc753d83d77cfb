package com.evlador.parser.parsingsupport.tokens;

/**
 * One line of a hand history with the kind the tokenizer gave it.
 */
public final class Token {

    private final TokenType type;
    private final String text;

    public Token(TokenType type, String text) {
        this.type = type;
        this.text = text;
    }

    public TokenType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * Which token types count as player actions is decided by TokenType, not here.
     */
    public boolean isPlayerAction() {
        return type.isPlayerAction();
    }

    @Override
    public String toString() {
        return type + ": " + text;
    }
}
