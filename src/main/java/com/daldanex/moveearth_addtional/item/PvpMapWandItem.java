/*
 * A wand, usable only by gamemaster-level players, that marks the two corners of a named PvP map
 * area. The map id travels in the stack's custom data. Right-clicking a block sets one corner
 * through useOn, and left-clicking sets the other through a static event handler. Both pass the id
 * and the clicked position to PvpMapEditing.setCorner.
 */
package com.daldanex.moveearth_addtional.item;

import com.daldanex.moveearth_addtional.pvp.map.PvpMapEditing;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class PvpMapWandItem extends Item {
    private static final String MAP_ID = "MoveEarthPvpMap";

    public PvpMapWandItem(Item.Properties properties) { super(properties); }

    /**
     * Stores the id under MAP_ID so mapId can read it back, and also shows it in the item's custom
     * name.
     */
    public static ItemStack forMap(String id) {
        ItemStack stack = new ItemStack(ModItems.PVP_MAP_WAND.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(MAP_ID, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("PvPマップ範囲指定ワンド: " + id));
        return stack;
    }

    private static String mapId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or with no MAP_ID key, yields an empty id.
        return data == null ? "" : data.copyTag().getString(MAP_ID);
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        // Any caller that is not a server player, including a missing player, returns SUCCESS
        // without editing anything.
        if (!(context.getPlayer() instanceof ServerPlayer player)) return InteractionResult.SUCCESS;
        if (!player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return InteractionResult.FAIL;
        PvpMapEditing.setCorner(player, mapId(context.getItemInHand()), false, context.getClickedPos());
        return InteractionResult.CONSUME;
    }

    @SubscribeEvent public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof PvpMapWandItem)) return;
        // The event is cancelled before any checks, so the wand never breaks or attacks the block,
        // even for non-operators. Only the START action sets a corner, so each click sets it once.
        event.setCanceled(true);
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START
                || !(event.getEntity() instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
        PvpMapEditing.setCorner(player, mapId(stack), true, event.getPos());
    }

    @Override public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§7左クリック: 戦闘エリアの角1 / 右クリック: 角2"));
        tooltip.add(Component.literal("§7両方の角を置くと戦術マップを作り直します"));
    }
}
