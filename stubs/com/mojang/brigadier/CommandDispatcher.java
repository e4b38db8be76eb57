// Stand-in for Brigadier's CommandDispatcher: a small working replacement that walks a tree of
// literal and argument nodes over input split at spaces.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public void register(CommandNode<S> command) {
        root.then(command);
    }

    /** Runs the command of the last node that the input reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.isBlank() ? new String[0] : input.trim().split(" +");
        CommandNode<S> node = walk(words, words.length, context);
        if (node.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command().run(context);
    }

    /** What the last, partial word of the input may be completed with, as the tab key offers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ", -1);
        CommandNode<S> node = walk(words, words.length - 1, context);
        String partial = words[words.length - 1];
        List<String> found = new ArrayList<>();
        for (CommandNode<S> child : node.children()) {
            if (!child.requirement().test(source)) continue;
            if (child.type() == null && child.name().startsWith(partial)) {
                found.add(child.name());
            } else if (child.type() != null && child.suggestions() != null) {
                found.addAll(child.suggestions().getSuggestions(context, new SuggestionsBuilder(partial)).join().getList());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    // Follows the first `count` words from the root, parsing arguments into the context. A literal
    // that matches wins over an argument.
    private CommandNode<S> walk(String[] words, int count, CommandContext<S> context) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int i = 0; i < count; i++) {
            String word = words[i];
            CommandNode<S> next = null;
            CommandSyntaxException parseError = null;
            for (CommandNode<S> child : node.children()) {
                if (!child.requirement().test(context.getSource())) continue;
                if (child.type() == null) {
                    if (child.name().equals(word)) {
                        next = child;
                        break;
                    }
                } else if (next == null) {
                    try {
                        context.put(child.name(), child.type().parse(word));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        parseError = e;
                    }
                }
            }
            if (next == null) {
                throw parseError != null ? parseError : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            }
            node = next;
        }
        return node;
    }
}
