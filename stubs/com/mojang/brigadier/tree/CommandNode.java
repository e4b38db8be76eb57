// Stand-in for Brigadier's command nodes and their builders in one: a literal (no type) or an
// argument node, with its children, requirement, suggestions and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private SuggestionProvider<S> suggestions;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public CommandNode<S> then(CommandNode<S> child) {
        // Appends even if a child of that name exists; Brigadier merges it into that child
        // instead.
        children.add(child);
        return this;
    }

    public CommandNode<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public CommandNode<S> suggests(SuggestionProvider<S> suggestions) {
        this.suggestions = suggestions;
        return this;
    }

    public CommandNode<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public String name() {
        return name;
    }

    public ArgumentType<?> type() {
        return type;
    }

    public List<CommandNode<S>> children() {
        return children;
    }

    public Predicate<S> requirement() {
        return requirement;
    }

    public SuggestionProvider<S> suggestions() {
        return suggestions;
    }

    public Command<S> command() {
        return command;
    }
}
