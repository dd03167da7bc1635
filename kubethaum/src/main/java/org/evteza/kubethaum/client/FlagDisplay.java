package org.evteza.kubethaum.client;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.api.research.scan.ScanEntry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

import org.jspecify.annotations.Nullable;

/**
 * Resolves a Thaumaturge research flag (a registered scan entry or an ad-hoc "scanned/&lt;kind&gt;/&lt;id&gt;"
 * flag) to the subject it stands for, so it can be shown by name and icon rather than as a raw flag path.
 */
public final class FlagDisplay {
    /** The name to show for a scanned subject, the item depicting it (empty if none) and a sprite used otherwise. */
    public record Subject(Component name, ItemStack icon, @Nullable Identifier sprite) {
    }
    private static final String SCANNED = "scanned/";

    private FlagDisplay() {
    }

    /**
     * Name and icon for a flag's subject, or empty when the flag is not a scanned
     * subject or is a real research entry.
     */
    public static Optional<Subject> of(Identifier flag) {
        // With no client level loaded, or a namespace other than thaumaturge, the caller keeps its
        // default display.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !flag.getNamespace().equals("thaumaturge")) return Optional.empty();
        RegistryAccess registries = level.registryAccess();
        // A real research entry keeps its own display, so it is checked before scan entries and
        // ad-hoc flags.
        if (registries.lookup(IResearchEntry.REGISTRY_KEY)
                .flatMap(registry -> registry.get(ResourceKey.create(IResearchEntry.REGISTRY_KEY, flag)))
                .isPresent()) return Optional.empty();

        // Registered scan entries resolve to their first target.
        Optional<ScanEntry> scan = registries.lookup(ScanEntry.REGISTRY_KEY)
                .flatMap(registry -> registry.listElements().map(Holder.Reference::value)
                        .filter(entry -> entry.key().equals(flag)).findFirst());
        // A matching scan entry with no targets still returns empty here, and the ad-hoc
        // "scanned/" form is not tried.
        if (scan.isPresent()) return target(scan.get());

        if (!flag.getPath().startsWith(SCANNED)) return Optional.empty();
        // The split limit of 3 keeps slashes in the id path. For example,
        // "scanned/item/minecraft/a/b" gives kind "item", namespace "minecraft" and path "a/b".
        // Fewer than three parts gives empty.
        String[] parts = flag.getPath().substring(SCANNED.length()).split("/", 3);
        Identifier id = parts.length < 3 ? null : Identifier.tryBuild(parts[1], parts[2]);
        if (id == null) return Optional.empty();

        return switch (parts[0]) {
            case "item" -> BuiltInRegistries.ITEM.getOptional(id).map(item -> item(new ItemStack(item)));
            case "entity" -> BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(FlagDisplay::entity);
            // Effects have no item, so the icon is empty and the sprite is drawn instead.
            case "effect" -> BuiltInRegistries.MOB_EFFECT.get(id).map(effect -> new Subject(
                    scanned(effect.value().getDisplayName()), ItemStack.EMPTY, Gui.getMobEffectSprite(effect)));
            // Enchantments are shown with an enchanted book icon.
            case "enchantment" -> registries.lookup(Registries.ENCHANTMENT)
                    .flatMap(registry -> registry.get(ResourceKey.create(Registries.ENCHANTMENT, id)))
                    .map(enchantment -> new Subject(scanned(enchantment.value().description()),
                            new ItemStack(Items.ENCHANTED_BOOK), null));
            // Unknown kinds, and ids missing from their registry, give empty.
            default -> Optional.empty();
        };
    }

    /** Item icon and name of a scan entry's first item, else first block, else first entity. */
    private static Optional<Subject> target(ScanEntry scan) {
        Optional<Subject> item = scan.items()
                .flatMap(items -> items.stream().findFirst())
                .map(holder -> item(new ItemStack(holder)));
        if (item.isPresent()) return item;
        // Only the first block is used. A block with no item form yields an empty stack, so no
        // icon is drawn for it.
        Optional<Subject> block = scan.blocks()
                .flatMap(blocks -> blocks.stream().findFirst())
                .map(holder -> new Subject(scanned(holder.value().getName()),
                        new ItemStack(holder.value().asItem()), null));
        if (block.isPresent()) return block;
        return scan.entities()
                .flatMap(entities -> entities.stream().findFirst())
                .map(holder -> entity(holder.value()));
    }

    private static Subject item(ItemStack stack) {
        return new Subject(scanned(stack.getHoverName()), stack, null);
    }

    private static Subject entity(EntityType<?> entity) {
        // Entity types without a spawn egg get an empty icon.
        ItemStack egg = SpawnEggItem.byId(entity).map(ItemStack::new).orElse(ItemStack.EMPTY);
        return new Subject(scanned(entity.getDescription()), egg, null);
    }

    /**
     * Every name is wrapped in the same translation key, with the subject as its argument.
     */
    private static Component scanned(Component subject) {
        return Component.translatable("kubethaum.flag.scanned", subject);
    }
}
