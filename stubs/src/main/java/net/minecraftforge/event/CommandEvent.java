// Stand-in for Forge's net.minecraftforge.event.CommandEvent.
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Fired before a parsed command runs; cancelling stops it. */
@Cancelable
public class CommandEvent extends Event {
    private ParseResults<CommandSourceStack> parse;
    private Throwable exception;

    public CommandEvent(ParseResults<CommandSourceStack> parse) { this.parse = parse; }

    public ParseResults<CommandSourceStack> getParseResults() { return parse; }

    public void setParseResults(ParseResults<CommandSourceStack> parse) { this.parse = parse; }

    public Throwable getException() { return exception; }

    public void setException(Throwable exception) { this.exception = exception; }
}
