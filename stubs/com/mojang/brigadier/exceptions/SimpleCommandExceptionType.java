// Stand-in for Mojang's brigadier SimpleCommandExceptionType: makes the same refusal each time.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        // The exception records no type; in brigadier, getType returns this exception type.
        return new CommandSyntaxException(message);
    }
}
