// Plain stand-in for brigadier's RootCommandNode (written from the mod's calls alone).
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.StringReader;

/** The tree's root; it reads nothing itself. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override public String getName() { return ""; }

    @Override public boolean parse(StringReader reader, Map<String, Object> into) { return true; }
}
