/*
 * Runs the admin subcommands of /augment. handle checks the augment.admin permission, then
 * dispatches on args[1] to one private handler per subcommand, with args[2] as the player name and
 * args[3] as an amount or augment id. Most handlers resolve the target through online, which
 * reports a missing player itself and returns null. They then act through PlayerDataManager,
 * AugmentManager, CardDisplayManager or GameManager. remove and reset edit PlayerData first, then
 * recalculate the player's augment effects, then save, so stored data matches what is applied.
 */
package com.talleren.augmentPvp.command;

import static com.talleren.augmentPvp.config.MessageManager.ph;

import com.talleren.augmentPvp.augment.Augment;
import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.config.MessageManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.display.CardDisplayManager;
import com.talleren.augmentPvp.game.GameManager;
import com.talleren.augmentPvp.util.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * 관리자 명령어 총괄. 모든 서브명령은 {@code augment.admin} 권한이 필요하다.
 *
 * <ul>
 *   <li>{@code /augment admin token <player> <amount>} — 증강 토큰(뽑기 기회) 지급</li>
 *   <li>{@code /augment admin give <player> <augmentId>} — 특정 증강 즉시 부여</li>
 *   <li>{@code /augment admin remove <player> <augmentId>} — 특정 증강 회수</li>
 *   <li>{@code /augment admin reset <player>} — 해당 플레이어 증강 완전 초기화</li>
 *   <li>{@code /augment admin resetall} — 전체 증강 완전 초기화</li>
 * </ul>
 */
public final class AdminCommand {

    private final MessageManager messages;
    private final PlayerDataManager dataManager;
    private final AugmentManager augmentManager;
    private final CardDisplayManager cards;
    private final GameManager game;

    public AdminCommand(MessageManager messages, PlayerDataManager dataManager,
                        AugmentManager augmentManager, CardDisplayManager cards, GameManager game) {
        this.messages = messages;
        this.dataManager = dataManager;
        this.augmentManager = augmentManager;
        this.cards = cards;
        this.game = game;
    }

    /**
     * Returns true on every path, including denied permission, too few arguments and unknown
     * subcommands, since each of these ends in a message sent here. args[0] is never read, and
     * args[1] is matched case-insensitively, so "Give" and "give" behave the same.
     */
    public boolean handle(CommandSender sender, String[] args) {
        if (!sender.hasPermission("augment.admin")) {
            sender.sendMessage(messages.prefixed("error.no_permission"));
            return true;
        }
        if (args.length < 2) { sendUsage(sender); return true; }
        switch (args[1].toLowerCase()) {
            case "token" -> token(sender, args);
            case "give" -> give(sender, args);
            case "remove" -> remove(sender, args);
            case "reset" -> reset(sender, args);
            case "resetall" -> resetAll(sender);
            case "build" -> build(sender, args);
            default -> sendUsage(sender);
        }
        return true;
    }

    /**
     * Matches only an exact online player name. On null the sender has already been told the
     * player was not found, so callers just return.
     */
    private Player online(CommandSender sender, String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p == null) sender.sendMessage(messages.prefixed("error.player_not_found", ph("player", name)));
        return p;
    }

    private void token(CommandSender sender, String[] args) {
        if (args.length < 4) { sender.sendMessage(TextUtil.mm("<red>사용법: /augment admin token <player> <amount>")); return; }
        Player target = online(sender, args[2]);
        if (target == null) return;
        // A non-numeric amount stops before any token is granted. A zero or negative amount passes
        // parsing, skips the loop and still sends the success message.
        int amount;
        try { amount = Integer.parseInt(args[3]); }
        catch (NumberFormatException ex) { sender.sendMessage(messages.prefixed("error.not_a_number", ph("value", args[3]))); return; }
        // Loaded before the loop so the reported total is read from the same object after all
        // grants, including any tokens the grants recorded there. For example, 2 pending plus
        // amount 3 reports 5 if each grant adds one.
        PlayerData data = dataManager.load(target);
        for (int i = 0; i < amount; i++) cards.grant(target, null);
        sender.sendMessage(messages.prefixed("admin.token_given",
                ph("amount", String.valueOf(amount)), ph("player", target.getName()),
                ph("total", String.valueOf(data.pendingTokens()))));
    }

    private void give(CommandSender sender, String[] args) {
        if (args.length < 4) { sender.sendMessage(TextUtil.mm("<red>사용법: /augment admin give <player> <augmentId>")); return; }
        Player target = online(sender, args[2]);
        if (target == null) return;
        // The id is looked up exactly as typed; null means no registered augment has that id.
        Augment augment = augmentManager.registry().get(args[3]);
        if (augment == null) { sender.sendMessage(messages.prefixed("error.augment_not_found", ph("id", args[3]))); return; }
        PlayerData data = dataManager.load(target);
        // applyAugment's boolean result alone chooses between the success and failure messages;
        // this method saves nothing itself.
        if (augmentManager.applyAugment(target, data, augment)) {
            sender.sendMessage(messages.prefixed("admin.give_success", ph("id", augment.id()), ph("player", target.getName())));
        } else {
            sender.sendMessage(messages.prefixed("admin.give_failed", ph("id", augment.id())));
        }
    }

    private void remove(CommandSender sender, String[] args) {
        if (args.length < 4) { sender.sendMessage(TextUtil.mm("<red>사용법: /augment admin remove <player> <augmentId>")); return; }
        Player target = online(sender, args[2]);
        if (target == null) return;
        PlayerData data = dataManager.load(target);
        // An augment the player does not hold ends here, so nothing is recalculated or saved.
        if (!data.hasAugment(args[3])) {
            sender.sendMessage(messages.prefixed("admin.remove_none", ph("id", args[3])));
            return;
        }
        data.removeAugment(args[3]);
        augmentManager.recalculate(target, data);
        dataManager.save(target.getUniqueId());
        sender.sendMessage(messages.prefixed("admin.remove_success", ph("id", args[3]), ph("player", target.getName())));
    }

    private void reset(CommandSender sender, String[] args) {
        if (args.length < 3) { sender.sendMessage(TextUtil.mm("<red>사용법: /augment admin reset <player>")); return; }
        String name = args[2];
        // Looked up directly instead of through online, because an offline name is not an error
        // here: its stored data is deleted instead of being edited in memory.
        Player target = Bukkit.getPlayerExact(name);
        if (target != null) {
            PlayerData data = dataManager.load(target);
            data.reset();
            cards.close(target.getUniqueId()); // 초기화된 토큰의 카드가 남아 선택되지 않도록
            augmentManager.recalculate(target, data);
            dataManager.save(target.getUniqueId());
        } else {
            // The success message below is sent in both branches, whether or not any stored data
            // existed for this name.
            dataManager.delete(Bukkit.getOfflinePlayer(name).getUniqueId());
        }
        sender.sendMessage(messages.prefixed("admin.reset_success", ph("player", name)));
    }

    /**
     * Online players are reset in memory and their cards closed before deleteAll. The count
     * reported to the sender is the number of files deleteAll returns.
     */
    private void resetAll(CommandSender sender) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData data = dataManager.load(p);
            data.reset();
            cards.close(p.getUniqueId());
            augmentManager.recalculate(p, data);
        }
        int removedFiles = dataManager.deleteAll();
        // 현재 접속 중인 플레이어 데이터 파일을 지웠으므로 다시 로드해 둔다.
        for (Player p : Bukkit.getOnlinePlayers()) dataManager.load(p);
        sender.sendMessage(messages.prefixed("admin.reset_all_success", ph("count", String.valueOf(removedFiles))));
    }

    /** 게임 시작 전 특정 플레이어에게 맵 빌드 권한(설치·파괴)을 토글한다. */
    private void build(CommandSender sender, String[] args) {
        if (args.length < 3) { sender.sendMessage(TextUtil.mm("<red>사용법: /augment admin build <player>")); return; }
        Player target = online(sender, args[2]);
        if (target == null) return;
        // toggleBuildBypass returns the new state: true means the player can now build before the
        // game starts, false means that right was just removed.
        boolean nowAllowed = game.toggleBuildBypass(target.getUniqueId());
        if (nowAllowed) {
            sender.sendMessage(TextUtil.mm("<green>" + target.getName() + " <gray>님은 이제 게임 시작 전에도 <white>설치·파괴</white>가 가능합니다."));
            target.sendMessage(TextUtil.mm("<green>관리자에 의해 게임 시작 전 <white>빌드 권한</white>이 켜졌습니다."));
        } else {
            sender.sendMessage(TextUtil.mm("<yellow>" + target.getName() + " <gray>님의 게임 시작 전 <white>빌드 권한</white>을 껐습니다."));
            target.sendMessage(TextUtil.mm("<yellow>게임 시작 전 <white>빌드 권한</white>이 꺼졌습니다."));
        }
    }

    /**
     * build appears in this usage line.
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(TextUtil.mm("<yellow>/augment admin <token|give|remove|reset|resetall|build>"));
    }
}
