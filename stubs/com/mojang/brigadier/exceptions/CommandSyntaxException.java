// Stand-in for Mojang's brigadier CommandSyntaxException: a command refused with a message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        // No input, cursor or exception type is kept, and stack traces are always off; brigadier
        // keeps stack traces by default.
        super(message.getString(), null, false, false);
    }
}
