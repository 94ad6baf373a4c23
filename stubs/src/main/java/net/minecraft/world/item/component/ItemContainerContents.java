// Plain stand-in for Minecraft's ItemContainerContents (written from the mod's calls alone).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** The slots of a container kept on an item stack, in order (trailing empty slots dropped). */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** Saved as a list of {slot, item} for the non-empty slots. */
    public static final Codec<ItemContainerContents> CODEC = new Codec<>() {
        @Override public Tag encode(ItemContainerContents value, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (int i = 0; i < value.items.size(); i++) {
                ItemStack stack = value.items.get(i);
                if (stack.isEmpty()) continue;
                CompoundTag entry = new CompoundTag();
                entry.putInt("slot", i);
                entry.put("item", stack.save(registries));
                list.add(entry);
            }
            return list;
        }

        @Override public ItemContainerContents decode(Tag tag, HolderLookup.Provider registries) {
            ListTag list = (ListTag) tag;
            List<ItemStack> slots = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                // The slot number is not range-checked in this stub, unlike the game's codec,
                // which accepts only slots 0 to 255 and at most 256 entries.
                int slot = entry.getInt("slot");
                while (slots.size() <= slot) slots.add(ItemStack.EMPTY);
                slots.set(slot, ItemStack.parseOptional(registries, entry.getCompound("item")));
            }
            return fromItems(slots);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeVarInt(value.items.size());
                for (ItemStack stack : value.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                // The size read here has no limit in this stub, unlike the game's stream codec,
                // which rejects lists longer than 256.
                int size = buf.readVarInt();
                List<ItemStack> slots = new ArrayList<>(size);
                for (int i = 0; i < size; i++) slots.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                return fromItems(slots);
            });

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty()) last--;
        List<ItemStack> copies = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) copies.add(stacks.get(i).copy());
        return copies.isEmpty() ? EMPTY : new ItemContainerContents(List.copyOf(copies));
    }

    /** Fills {@code into} slot by slot with copies; slots past the stored ones become empty. */
    public void copyInto(NonNullList<ItemStack> into) {
        for (int i = 0; i < into.size(); i++) into.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    @Override public int hashCode() {
        int h = 1;
        for (ItemStack stack : items) h = 31 * h + ItemStack.hashItemAndComponents(stack) + stack.getCount();
        return h;
    }
}
