// Plain stand-in for Minecraft's ComponentSerialization (written from the mod's calls alone).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Saves and sends components with their structure: literal text or translation key with arguments
 * (components, ints, longs, floats, booleans or text), colour and siblings.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override public Tag encode(Component value, HolderLookup.Provider registries) { return save(value); }
        @Override public Component decode(Tag tag, HolderLookup.Provider registries) { return load((CompoundTag) tag); }
    };

    /**
     * The game's STREAM_CODEC sends a component as NBT through CODEC; this one writes its own
     * layout in write and read below, so its bytes differ from the game's.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {}

    private static MutableComponent mutable(Component c) {
        return c instanceof MutableComponent m ? m : c.copy();
    }

    private static CompoundTag save(Component component) {
        MutableComponent c = mutable(component);
        CompoundTag tag = new CompoundTag();
        if (c.text != null) {
            tag.putString("text", c.text);
        } else {
            tag.putString("translate", c.key);
            ListTag with = new ListTag();
            for (Object arg : c.args) with.add(saveArg(arg));
            if (!with.isEmpty()) tag.put("with", with);
        }
        // The colour is stored as the enum constant's name, such as RED, where the game writes the
        // lowercase name red. Only colour survives a save, because Style here keeps nothing else.
        if (c.getStyle().getColor() != null) tag.putString("color", c.getStyle().getColor().name());
        ListTag extra = new ListTag();
        for (Component sibling : c.getSiblings()) extra.add(save(sibling));
        if (!extra.isEmpty()) tag.put("extra", extra);
        return tag;
    }

    private static MutableComponent load(CompoundTag tag) {
        MutableComponent c;
        if (tag.contains("translate")) {
            ListTag with = tag.getList("with", Tag.TAG_COMPOUND);
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = loadArg(with.getCompound(i));
            c = Component.translatable(tag.getString("translate"), args);
        } else {
            c = Component.literal(tag.getString("text"));
        }
        if (tag.contains("color")) c.withStyle(ChatFormatting.valueOf(tag.getString("color")));
        ListTag extra = tag.getList("extra", Tag.TAG_COMPOUND);
        for (int i = 0; i < extra.size(); i++) c.append(load(extra.getCompound(i)));
        return c;
    }

    /** A translation argument: a component, or an int, long, float, boolean or string (others as their text). */
    private static CompoundTag saveArg(Object arg) {
        CompoundTag tag = new CompoundTag();
        if (arg instanceof Component c) tag.put("component", save(c));
        else if (arg instanceof Integer i) tag.putInt("int", i);
        else if (arg instanceof Long l) tag.putLong("long", l);
        else if (arg instanceof Float f) tag.putFloat("float", f);
        else if (arg instanceof Boolean b) tag.putBoolean("bool", b);
        else tag.putString("string", String.valueOf(arg));
        return tag;
    }

    private static Object loadArg(CompoundTag tag) {
        if (tag.contains("component")) return load(tag.getCompound("component"));
        if (tag.contains("int")) return tag.getInt("int");
        if (tag.contains("long")) return tag.getLong("long");
        if (tag.contains("float")) return tag.getFloat("float");
        if (tag.contains("bool")) return tag.getBoolean("bool");
        return tag.getString("string");
    }

    private static void writeArg(RegistryFriendlyByteBuf buf, Object arg) {
        if (arg instanceof Component c) { buf.writeByte(0); write(buf, c); }
        else if (arg instanceof Integer i) { buf.writeByte(1); buf.writeInt(i); }
        else if (arg instanceof Long l) { buf.writeByte(2); buf.writeLong(l); }
        else if (arg instanceof Float f) { buf.writeByte(3); buf.writeFloat(f); }
        else if (arg instanceof Boolean b) { buf.writeByte(4); buf.writeBoolean(b); }
        else { buf.writeByte(5); buf.writeUtf(String.valueOf(arg)); }
    }

    private static Object readArg(RegistryFriendlyByteBuf buf) {
        return switch (buf.readByte()) {
            case 0 -> read(buf);
            case 1 -> buf.readInt();
            case 2 -> buf.readLong();
            case 3 -> buf.readFloat();
            case 4 -> buf.readBoolean();
            default -> buf.readUtf();
        };
    }

    private static void write(RegistryFriendlyByteBuf buf, Component component) {
        MutableComponent c = mutable(component);
        buf.writeBoolean(c.text != null);
        if (c.text != null) {
            buf.writeUtf(c.text);
        } else {
            buf.writeUtf(c.key);
            buf.writeVarInt(c.args.length);
            for (Object arg : c.args) writeArg(buf, arg);
        }
        ChatFormatting color = c.getStyle().getColor();
        buf.writeVarInt(color == null ? 0 : color.ordinal() + 1);
        buf.writeVarInt(c.getSiblings().size());
        for (Component sibling : c.getSiblings()) write(buf, sibling);
    }

    private static MutableComponent read(RegistryFriendlyByteBuf buf) {
        MutableComponent c;
        if (buf.readBoolean()) {
            c = Component.literal(buf.readUtf());
        } else {
            String key = buf.readUtf();
            Object[] args = new Object[buf.readVarInt()];
            for (int i = 0; i < args.length; i++) args[i] = readArg(buf);
            c = Component.translatable(key, args);
        }
        int color = buf.readVarInt();
        if (color > 0) c.withStyle(ChatFormatting.values()[color - 1]);
        int siblings = buf.readVarInt();
        for (int i = 0; i < siblings; i++) c.append(read(buf));
        return c;
    }
}
