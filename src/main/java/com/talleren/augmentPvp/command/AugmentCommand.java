package com.talleren.augmentPvp.command;

import static com.talleren.augmentPvp.config.MessageManager.ph;

import com.talleren.augmentPvp.augment.Augment;
import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.augment.AugmentRarity;
import com.talleren.augmentPvp.augment.AugmentTag;
import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.config.MessageManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.display.CardDisplayManager;
import com.talleren.augmentPvp.game.GameManager;
import com.talleren.augmentPvp.synergy.Synergy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * {@code /augment} (별칭 {@code /aug}) 명령어.
 *
 * <ul>
 *   <li>{@code /augment} — 내 증강·대기 토큰·활성 시너지 확인</li>
 *   <li>{@code /augment choose} — 대기 중인 증강 카드 열기 ({@code augment.choose})</li>
 *   <li>{@code /augment start|test|stop|skip|status|setcenter|reload} — 게임 운영 ({@code augment.admin})</li>
 *   <li>{@code /augment admin ...} — {@link AdminCommand}에 위임</li>
 * </ul>
 */
public final class AugmentCommand implements CommandExecutor, TabCompleter {

    /** Subcommands that need augment.admin; "admin" checks it inside AdminCommand. */
    private static final List<String> ADMIN_SUBS =
            List.of("start", "test", "stop", "skip", "status", "setcenter", "reload", "admin");
    private static final List<String> ADMIN_ACTIONS = List.of("token", "give", "remove", "reset", "resetall", "build");

    private final MessageManager messages;
    private final PlayerDataManager dataManager;
    private final AugmentManager augmentManager;
    private final CardDisplayManager cards;
    private final AdminCommand admin;
    private final ConfigManager config;
    private final GameManager game;
    private final Runnable reload;

    public AugmentCommand(MessageManager messages, PlayerDataManager dataManager, AugmentManager augmentManager,
                          CardDisplayManager cards, AdminCommand admin, ConfigManager config, GameManager game,
                          Runnable reload) {
        this.messages = messages;
        this.dataManager = dataManager;
        this.augmentManager = augmentManager;
        this.cards = cards;
        this.admin = admin;
        this.config = config;
        this.game = game;
        this.reload = reload;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true: wrong input is answered here, never with Bukkit's usage line.
        if (args.length == 0) {
            Player player = requirePlayer(sender);
            if (player != null) showOwn(player);
            return true;
        }
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "choose" -> {
                Player player = requirePlayer(sender);
                if (player == null) return true;
                // Same permission as the Shift+F shortcut in QuickChooseListener.
                if (!player.hasPermission("augment.choose")) {
                    player.sendMessage(messages.prefixed("error.no_permission"));
                    return true;
                }
                // open answers by itself when nothing is queued.
                cards.open(player);
            }
            // AdminCommand checks augment.admin and reads its action from args[1].
            case "admin" -> admin.handle(sender, args);
            case "start", "test", "stop", "skip", "status", "setcenter", "reload" -> {
                if (!sender.hasPermission("augment.admin")) {
                    sender.sendMessage(messages.prefixed("error.no_permission"));
                    return true;
                }
                runGameCommand(sender, sub);
            }
            default -> sender.sendMessage(messages.prefixed("command.unknown", ph("input", args[0])));
        }
        return true;
    }

    /** 게임 운영 서브명령. 권한 검사는 호출 전에 끝났다. */
    private void runGameCommand(CommandSender sender, String sub) {
        switch (sub) {
            // start, test and stop answer the sender themselves, or broadcast on success.
            case "start" -> game.start(sender);
            case "test" -> game.start(sender, true);
            case "stop" -> game.forceStop(sender);
            case "skip" -> {
                String phase = game.skipPhase();
                sender.sendMessage(phase == null
                        ? messages.prefixed("command.skip_none")
                        : messages.prefixed("command.skipped", ph("phase", phase)));
            }
            // The summary carries its own MiniMessage tags, so it is inserted parsed.
            case "status" -> sender.sendMessage(messages.prefixed("command.status",
                    Placeholder.parsed("status", game.statusSummary())));
            case "setcenter" -> {
                Player player = requirePlayer(sender);
                if (player == null) return;
                Location loc = player.getLocation();
                // Block coordinates: ConfigManager.centerLocation adds 0.5 to centre the column.
                config.setCenter(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
                sender.sendMessage(messages.prefixed("command.center_set",
                        ph("world", loc.getWorld().getName()),
                        ph("x", String.valueOf(loc.getBlockX())),
                        ph("z", String.valueOf(loc.getBlockZ()))));
            }
            case "reload" -> {
                reload.run();
                sender.sendMessage(messages.prefixed("command.reloaded"));
            }
        }
    }

    /** 내 증강(등급색·스택), 대기 토큰, 활성 시너지와 단계별 설명을 보여준다. */
    private void showOwn(Player player) {
        PlayerData data = dataManager.load(player);
        player.sendMessage(messages.prefixed("info.header", ph("count", String.valueOf(data.totalAugmentCount()))));
        List<String> ids = augmentManager.ownedIds(data);
        if (ids.isEmpty()) player.sendMessage(messages.get("info.none"));
        for (String id : ids) {
            Augment augment = augmentManager.registry().get(id);
            // Ids the registry no longer knows give no effect and are not listed.
            if (augment == null) continue;
            AugmentRarity rarity = augment.rarity();
            // colorTag opens exactly one gradient, closed right after the text.
            player.sendMessage(messages.get("info.augment",
                    Placeholder.parsed("name", rarity.colorTag() + augment.name() + "</gradient>"),
                    Placeholder.parsed("rarity", rarity.colorTag() + rarity.displayName() + "</gradient>"),
                    ph("stacks", String.valueOf(data.stacksOf(id)))));
        }
        player.sendMessage(messages.get("info.tokens", ph("amount", String.valueOf(data.pendingTokens()))));

        // Synergies give nothing while disabled in config, so none is shown then.
        if (!config.synergyEnabled()) return;
        Map<AugmentTag, Integer> tiers = augmentManager.synergy().activeTiers(data);
        if (tiers.isEmpty()) return;
        player.sendMessage(messages.get("info.synergy_header"));
        for (Map.Entry<AugmentTag, Integer> e : tiers.entrySet()) {
            player.sendMessage(messages.get("info.synergy",
                    ph("tag", e.getKey().displayName()), ph("stars", "★".repeat(e.getValue()))));
            Synergy synergy = augmentManager.synergy().definition(e.getKey());
            if (synergy == null) continue;
            // tierDescriptions is keyed by tag count (2, 4, 6); every tier up to the active one is
            // reached.
            int reached = Synergy.thresholdForTier(e.getValue());
            for (Map.Entry<Integer, String> tier : synergy.tierDescriptions().entrySet()) {
                player.sendMessage(messages.get(tier.getKey() <= reached ? "info.synergy_tier_on" : "info.synergy_tier_off",
                        ph("count", String.valueOf(tier.getKey())), ph("text", tier.getValue())));
            }
        }
    }

    /** Tells a non-player sender this needs a player and returns null; callers just return on null. */
    private Player requirePlayer(CommandSender sender) {
        if (sender instanceof Player player) return player;
        sender.sendMessage(messages.prefixed("error.player_only"));
        return null;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        boolean isAdmin = sender.hasPermission("augment.admin");
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(List.of("choose"));
            if (isAdmin) subs.addAll(ADMIN_SUBS);
            return matching(subs, args[0]);
        }
        if (!isAdmin || !args[0].equalsIgnoreCase("admin")) return List.of();
        if (args.length == 2) return matching(ADMIN_ACTIONS, args[1]);
        String action = args[1].toLowerCase();
        // Every action but resetall names a player as its first argument.
        if (args.length == 3 && ADMIN_ACTIONS.contains(action) && !action.equals("resetall")) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
            return matching(names, args[2]);
        }
        if (args.length == 4 && (action.equals("give") || action.equals("remove"))) {
            List<String> ids = new ArrayList<>();
            for (Augment augment : augmentManager.registry().all()) ids.add(augment.id());
            return matching(ids, args[3]);
        }
        return List.of();
    }

    /** Options starting with what was typed, ignoring case. */
    private static List<String> matching(List<String> options, String typed) {
        String prefix = typed.toLowerCase();
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(prefix)) out.add(option);
        }
        return out;
    }
}
