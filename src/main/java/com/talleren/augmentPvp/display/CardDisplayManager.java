package com.talleren.augmentPvp.display;

import com.talleren.augmentPvp.augment.Augment;
import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.augment.AugmentRarity;
import com.talleren.augmentPvp.augment.AugmentServices;
import com.talleren.augmentPvp.augment.AugmentTag;
import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.config.MessageManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.synergy.Synergy;
import com.talleren.augmentPvp.util.TextUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * 증강 선택 "카드" 표시.
 *
 * 대기 중인 offer 큐의 맨 앞 묶음(최대 3장)을 플레이어가 바라보는 방향 기준 부채꼴로 펼친다. 플레이어가 본인 카드를
 * 클릭하면 그 증강이 획득되고 묶음이 소비되며 카드가 모두 제거된다.
 *
 * 카드 한 장은 TextDisplay(제목+설명) + ItemDisplay(증강 아이콘) + Interaction(클릭 히트박스) 3종으로 구성되며,
 * 각 엔티티에는 PDC(증강 ID+소유자+역할)가 새겨져 클릭 식별과 잔존 엔티티 정리에 쓰인다.
 */
public final class CardDisplayManager {

    /**
     * Fields are assigned once in the constructor and never replaced.
     */
    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final MessageManager messages;
    private final AugmentManager augmentManager;
    private final PlayerDataManager dataManager;
    private final CardKeys keys;

    /** 플레이어별 현재 열린 선택 세션. */
    private final Map<UUID, Selection> active = new ConcurrentHashMap<>();

    /** 카드 각 줄의 좌우 패딩. */
    private static final String PAD = "  ";
    /** 공백 단위 단어 래핑 폭(한글은 2칸 취급). */
    private static final int DESC_WRAP_WIDTH = 20;

    /** 카드 간격 하한(블록) — 설정값이 이보다 작아도 이 값으로 벌린다. */
    private static final double MIN_CARD_SPACING = 2.5;

    public CardDisplayManager(JavaPlugin plugin, ConfigManager config, MessageManager messages,
                              AugmentManager augmentManager, PlayerDataManager dataManager, CardKeys keys) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.augmentManager = augmentManager;
        this.dataManager = dataManager;
        this.keys = keys;
    }

    /**
     * A session counts as active from a successful openFront until a pick, a close, a timeout or
     * the owner leaving.
     */
    public boolean hasActive(UUID uuid) {
        return active.containsKey(uuid);
    }

    /** 증강 선택 열기 — offer 큐의 맨 앞 묶음을 선택 카드로 펼친다. */
    public boolean open(Player player) {
        // Only reopens what is already queued and never rolls a new offer, so an empty queue ends
        // in "card.no_token".
        return openFront(player, dataManager.load(player));
    }

    /**
     * 증강 후보 3장을 뽑아 offer 큐에 적립한 뒤, 가능하면 즉시 선택 카드를 연다. 이미 카드가 떠 있거나 교전 중이면
     * 적립만 하고 안내한다.
     *
     * @return {@code true}: 카드를 방금 펼침 / {@code false}: 후보 없음 또는 적립만 함.
     */
    public boolean grant(Player player, AugmentRarity forced) {
        PlayerData data = dataManager.load(player);
        List<Augment> offer = augmentManager.rollThree(player, data, forced);
        // Nothing is queued here, but the data is still saved before returning.
        if (offer.isEmpty()) {
            dataManager.save(player.getUniqueId());
            player.sendMessage(messages.prefixed("card.no_candidates"));
            return false;
        }
        // The offer is queued and saved before any open attempt, so it survives when the cards are
        // deferred, already open or fail to spawn.
        data.enqueueOffer(idsOf(offer));
        // 큐에 적립한 즉시 저장한다.
        dataManager.save(player.getUniqueId());
        // The new bundle waits behind the open one; the current cards are left as they are.
        if (hasActive(player.getUniqueId())) {
            notifyQueued(player, data, "card.queued");
            return false;
        }
        if (shouldDefer(player)) {
            notifyQueued(player, data, "card.deferred_combat");
            return false;
        }
        return openFront(player, data);
    }

    /** PvP가 허용되고 교전 쿨다운 중이면 선택 카드를 즉시 펼치지 않는다. */
    private boolean shouldDefer(Player player) {
        // If the plugin does not implement AugmentServices, this is never true and cards always
        // open at once.
        return plugin instanceof AugmentServices svc
                && svc.pvpAllowed()
                && svc.cooldowns().isOnCooldown(player.getUniqueId(), "in_combat");
    }

    private void notifyQueued(Player player, PlayerData data, String key) {
        // amount is the number of pending tokens after this grant was queued.
        player.sendMessage(messages.prefixed(key, MessageManager.ph("amount", String.valueOf(data.pendingTokens()))));
        if (config.sounds()) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.7f, 1.6f);
        }
    }

    /**
     * 큐의 맨 앞 묶음을 선택 카드로 펼친다. 묶음의 후보 중 하나라도 레지스트리에 없으면 그 묶음을 버리고 다음 묶음을
     * 이어 펼친다(재귀, 깊이 ≤ 큐 길이).
     */
    private boolean openFront(Player player, PlayerData data) {
        UUID uuid = player.getUniqueId();
        // Checked before any queue change, so a disabled world never consumes or drops a bundle.
        if (!config.isWorldEnabled(player.getWorld().getName())) {
            player.sendMessage(messages.prefixed("card.world_disabled"));
            return false;
        }
        // Spectators get no message and keep their queue.
        if (player.getGameMode() == GameMode.SPECTATOR) return false;
        if (hasActive(uuid)) {
            player.sendMessage(messages.prefixed("card.already_open"));
            return false;
        }
        List<String> frontIds = data.frontOffer();
        if (frontIds.isEmpty()) {
            player.sendMessage(messages.prefixed("card.no_token"));
            return false;
        }
        List<Augment> offer = resolveOffer(frontIds);
        // resolveOffer is all-or-nothing, so one unknown ID discards the whole bundle.
        if (offer.isEmpty()) {
            // 이 묶음에 레지스트리에서 사라진 후보가 있음 — 묶음을 버리고 다음 묶음으로.
            data.pollOffer();
            dataManager.save(uuid);
            // Each pass removes one bundle, so the recursion ends once a bundle resolves or the
            // queue runs out ("card.no_token").
            return openFront(player, data);
        }

        float yaw = player.getLocation().getYaw(); // 플레이어가 바라보는 방향 기준
        // Only the opening yaw is captured here; tick() later moves it with followYaw.
        List<AugmentCard> cards = spawnCards(player, offer, yaw, data);
        // The bundle is left at the front of the queue, so a later open retries the same offer.
        if (cards.isEmpty()) {
            player.sendMessage(messages.prefixed("card.spawn_failed"));
            return false; // 전부 실패 시 미소비 유지 — 재시도 가능.
        }

        // Wall-clock deadline; for example, 30 seconds gives now + 30000 ms. It is checked in
        // tick().
        long expiresAt = System.currentTimeMillis() + config.cardDurationSeconds() * 1000L;
        // cards may be fewer than the offer when some spawns fail; only the spawned ones can be
        // clicked.
        active.put(uuid, new Selection(uuid, cards, yaw, expiresAt));
        if (config.sounds()) {
            player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.2f);
        }
        player.sendMessage(messages.prefixed("card.opened"));
        return true;
    }

    /** 카드 N장 엔티티를 부채꼴 위치에 스폰한다. 스폰에 실패한 카드는 빠진다. */
    private List<AugmentCard> spawnCards(Player player, List<Augment> offer, float yaw, PlayerData data) {
        World world = player.getWorld();
        List<Location> positions = computeCardLocations(player, yaw, offer.size());
        // There are no positions when the player's location has no world.
        if (positions.isEmpty()) return List.of();
        List<AugmentCard> cards = new ArrayList<>();
        // Offers beyond three have no position and are skipped.
        for (int i = 0; i < offer.size() && i < positions.size(); i++) {
            AugmentCard card = spawnSingleCard(world, positions.get(i), offer.get(i), player.getUniqueId(), data);
            if (card != null) cards.add(card);
        }
        return cards;
    }

    /**
     * 각 카드 기준 위치 — 눈높이에서 yaw 방향으로 distance만큼 떨어진 수평 부채꼴(최대 3장), 모든 카드가 눈높이 + 0.35.
     * 인접 카드 사이 각도는 atan2(spacing, distance)로 정한다.
     */
    private List<Location> computeCardLocations(Player player, float yaw, int count) {
        Location base = player.getLocation();
        if (base.getWorld() == null || count <= 0) return List.of();
        double distance = config.cardDistance();
        // The configured spacing is raised to at least 2.5 blocks.
        double spacing = Math.max(config.cardSpacing(), MIN_CARD_SPACING);
        Location eye = base.clone().add(0, player.getEyeHeight(), 0);
        // The 0.5 floor only keeps the angle finite; placement still uses the raw distance.
        // Spacing 2.5 at distance 3 gives atan2(2.5, 3) ≈ 0.695 rad ≈ 39.8° between cards.
        double anglePerCard = Math.atan2(spacing, Math.max(0.5, distance));
        double baseRad = Math.toRadians(yaw);

        List<Location> out = new ArrayList<>(count);
        for (int i = 0; i < count && i < 3; i++) {
            // For 3 cards this gives -1, 0, 1 and for 2 cards -0.5, 0.5, so the fan stays centred
            // on the yaw.
            double offsetIndex = i - (count - 1) / 2.0; // 중앙 0 기준 대칭 인덱스
            double ang = baseRad + offsetIndex * anglePerCard;
            // Bukkit yaw convention: yaw 0 faces +Z and 90 faces -X, hence (-sin, cos).
            Vector dir = new Vector(-Math.sin(ang), 0, Math.cos(ang));
            Location loc = eye.clone()
                    .add(dir.multiply(distance))
                    .add(0.0, 0.35, 0.0);
            out.add(loc);
        }
        return out;
    }

    private AugmentCard spawnSingleCard(World world, Location spot, Augment augment, UUID owner, PlayerData playerData) {
        TextDisplay text = null;
        ItemDisplay item = null;
        try {
            // The spawn consumer configures and tags the entity before it is added to the world,
            // so no untagged card entity is ever visible.
            text = world.spawn(spot, TextDisplay.class, t -> {
                t.text(cardText(augment, playerData));
                t.setBillboard(Display.Billboard.CENTER);
                t.setAlignment(TextDisplay.TextAlignment.CENTER);
                // 살짝 비치는 어두운 배경.
                t.setBackgroundColor(Color.fromARGB(210, 10, 10, 15));
                t.setSeeThrough(false);
                // 줄바꿈은 wrapDescription이 넣은 \n으로만 일어나도록 폭을 넉넉히 잡는다.
                t.setLineWidth(240);
                t.setTransformation(new Transformation(
                        new Vector3f(0, 0, 0),
                        new AxisAngle4f(0, 0, 0, 1),
                        new Vector3f(0.74f, 0.78f, 0.78f),
                        new AxisAngle4f(0, 0, 0, 1)));
                // All three entities carry the same ID and owner, so a click on any of them
                // resolves the card, and cleanup finds each one.
                tag(t, augment.id(), owner, "text");
            });

            // 증강 아이콘 — 텍스트보다 1.05블록 아래.
            item = world.spawn(spot.clone().subtract(0, AugmentCard.ITEM_Y_OFFSET, 0), ItemDisplay.class, d -> {
                d.setItemStack(new ItemStack(augment.icon()));
                d.setBillboard(Display.Billboard.CENTER);
                d.setTransformation(new Transformation(
                        new Vector3f(0, 0, 0),
                        new AxisAngle4f(0, 0, 0, 1),
                        new Vector3f(0.6f, 0.6f, 0.6f),
                        new AxisAngle4f(0, 0, 0, 1)));
                tag(d, augment.id(), owner, "item");
            });

            // 클릭 히트박스 — 아이콘 위치에서 위로 카드 전체를 덮는다.
            Interaction hit = world.spawn(spot.clone().subtract(0, AugmentCard.HITBOX_Y_OFFSET, 0), Interaction.class, i -> {
                i.setInteractionWidth(1.3f);
                i.setInteractionHeight(2.4f);
                i.setResponsive(true);
                tag(i, augment.id(), owner, "interaction");
            });

            return new AugmentCard(augment, text, item, hit);
        } catch (Exception ex) {
            plugin.getLogger().warning("카드 스폰 실패(" + augment.id() + "): " + ex.getMessage());
            // What was already spawned for this card is removed, as no session owns it.
            new AugmentCard(augment, text, item, null).remove();
            return null;
        }
    }

    private void tag(Entity entity, String augmentId, UUID owner, String role) {
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        // Every card entity has this key; cleanupGhostEntities matches on it alone.
        pdc.set(keys.card, PersistentDataType.STRING, augmentId);
        pdc.set(keys.owner, PersistentDataType.STRING, owner.toString());
        pdc.set(keys.role, PersistentDataType.STRING, role);
    }

    /** 카드 텍스트 — 등급 배너, 이름, 구분선, 래핑된 설명, 시너지 섹션 순으로 구성한다. */
    private Component cardText(Augment augment, PlayerData playerData) {
        AugmentRarity rarity = augment.rarity();
        // The </gradient> closes below assume colorTag opens exactly one gradient tag.
        String rg = rarity.colorTag(); // 등급색 그라디언트 여는 태그
        StringBuilder sb = new StringBuilder(" ");
        sb.append("\n  ");
        sb.append("<gray>[").append(rg).append(rarity.displayName()).append("</gradient><gray> 증강]").append("  \n  ");
        sb.append(rg).append("<bold>").append(augment.name()).append("</bold></gradient>  \n");
        sb.append("<dark_gray>─────\n");
        // wrapDescription adds no trailing newline, so it is added here.
        sb.append("<white>").append(wrapDescription(augment.description())).append("\n");
        sb.append(synergyCardText(augment, playerData)).append(" ");
        return TextUtil.mm(sb.toString());
    }

    /** 시너지 섹션 — 이 증강을 얻으면 단계가 오르는 태그는 <gold>, 아니면 <aqua>로 표시하고, 오르는 태그는 ▲ 줄로 새 단계를 보인다. */
    private String synergyCardText(Augment augment, PlayerData playerData) {
        // With no tags, the whole section is omitted, including its divider.
        if (augment.tags().isEmpty()) return "";
        Map<AugmentTag, Integer> counts = augmentManager.synergy().countTags(playerData);

        StringBuilder tagsLine = new StringBuilder();
        List<String> upgradeLines = new ArrayList<>();
        boolean first = true;
        for (AugmentTag t : augment.tags()) {
            int cur = counts.getOrDefault(t, 0);
            int before = Synergy.tierFor(cur);
            // The tag counts as upgrading when one more of it crosses a tier threshold in
            // Synergy.tierFor. The star count shown is the new tier.
            int after = Synergy.tierFor(cur + 1);
            boolean upgrading = after > before;
            if (!first) tagsLine.append("<dark_gray>, ");
            tagsLine.append(upgrading ? "<gold>" : "<aqua>").append(t.displayName());
            if (upgrading) upgradeLines.add(t.displayName() + " " + "★".repeat(after));
            first = false;
        }
        StringBuilder out = new StringBuilder();
        out.append("<dark_gray>─────\n").append(PAD).append("<dark_gray>시너지").append(PAD).append("\n");
        out.append(PAD).append(tagsLine).append(PAD).append("\n");
        for (String up : upgradeLines) {
            out.append(PAD).append("<gold>▲ ").append(up).append(PAD).append("\n");
        }
        return out.toString();
    }

    /**
     * 공백 단위 소프트 랩 — 가시 폭이 DESC_WRAP_WIDTH를 넘기 전에 줄을 바꾸고, 매 줄 좌우에 패딩을 붙인다.
     * 폭을 넘는 단어는 자르지 않고 혼자 한 줄을 차지한다.
     */
    private String wrapDescription(String description) {
        StringBuilder out = new StringBuilder();
        StringBuilder line = new StringBuilder();
        int width = 0;
        // Splitting on a single space leaves empty tokens for runs of spaces; they are skipped
        // below.
        for (String word : description.split(" ")) {
            if (word.isEmpty()) continue; // 연속 공백 방어
            int w = visibleWidth(word);
            // With width 17, a 4-wide word needs 17 + 1 + 4 = 22 > 20 and goes to a new line. The
            // width > 0 guard keeps an over-wide word on its own line instead of producing an
            // empty one.
            if (width > 0 && width + 1 + w > DESC_WRAP_WIDTH) {
                out.append(PAD).append(line).append(PAD).append('\n');
                line.setLength(0);
                width = 0;
            }
            if (width > 0) {
                line.append(' ');
                width++;
            }
            line.append(word);
            width += w;
        }
        // An empty description yields an empty string.
        if (line.length() > 0) {
            out.append(PAD).append(line).append(PAD);
        }
        return out.toString();
    }

    /** MiniMessage 문자열의 가시 폭 — U+1100~U+D7FF는 2, 나머지 1; 태그 내부 텍스트 제외. */
    private static int visibleWidth(String s) {
        int w = 0;
        boolean inTag = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Text between < and > has zero width, so MiniMessage tags in a description do not
            // affect wrapping.
            if (c == '<') inTag = true;
            else if (c == '>') inTag = false;
            else if (!inTag) w += (c >= 0x1100 && c <= 0xD7FF) ? 2 : 1;
        }
        return w;
    }

    /** 후보 ID 묶음을 증강 정의로 재구성한다. 레지스트리에 없는 ID가 하나라도 있으면 빈 리스트. */
    private List<Augment> resolveOffer(List<String> ids) {
        List<Augment> out = new ArrayList<>(ids.size());
        for (String id : ids) {
            Augment augment = augmentManager.registry().get(id);
            if (augment == null) return List.of();
            out.add(augment);
        }
        return out;
    }

    private static List<String> idsOf(List<Augment> offer) {
        List<String> ids = new ArrayList<>(offer.size());
        for (Augment a : offer) ids.add(a.id());
        return ids;
    }

    /**
     * 카드 엔티티 클릭 처리.
     *
     * @return 카드 PDC가 붙은 엔티티면 {@code true}, 아니면 {@code false}. 본인 카드 클릭만 선택으로 이어지고,
     *         타인 카드면 안내 메시지를 보낸다.
     */
    public boolean handleClick(Player player, Entity clicked) {
        PersistentDataContainer pdc = clicked.getPersistentDataContainer();
        String augmentId = pdc.get(keys.card, PersistentDataType.STRING);
        String ownerRaw = pdc.get(keys.owner, PersistentDataType.STRING);
        // false lets the caller treat the entity as an ordinary one.
        if (augmentId == null || ownerRaw == null) return false; // 카드 엔티티 아님.

        UUID owner = safeUuid(ownerRaw);
        // A malformed owner string is reported the same way as another player's card.
        if (owner == null || !owner.equals(player.getUniqueId())) {
            player.sendMessage(messages.prefixed("card.not_owner"));
            return true;
        }
        Selection sel = active.get(player.getUniqueId());
        if (sel == null) return true; // 이미 처리됨/만료.
        if (sel.selecting) return true; // 중복 클릭 방지.
        // Set before select so repeat clicks during processing are ignored. Every failure path
        // clears it so the player can click again.
        sel.selecting = true;

        Augment chosen = augmentManager.registry().get(augmentId);
        // The clicked augment left the registry: the latch is released and the cards stay.
        if (chosen == null) {
            sel.selecting = false;
            return true;
        }
        select(player, sel, chosen);
        return true;
    }

    private void select(Player player, Selection sel, Augment chosen) {
        PlayerData data = dataManager.load(player);
        // The granted augment can differ from the clicked one; null counts as a failed apply.
        Augment granted = augmentManager.resolveRandomBox(player, data, chosen);
        boolean applied = granted != null && augmentManager.applyAugment(player, data, granted);
        if (!applied) {
            // 적용 실패 시 묶음을 소비하지 않고 카드를 그대로 둬 다시 고를 수 있게 한다.
            player.sendMessage(messages.prefixed("card.select_failed"));
            sel.selecting = false;
            return;
        }

        chosen = granted; // 랜덤 박스 해석 결과를 메시지·연출에 반영한다.
        // Polling before the apply succeeds would lose the bundle whenever the apply fails.
        data.pollOffer(); // 실제 획득이 성립한 뒤에만 front offer를 제거.
        dataManager.save(player.getUniqueId());

        // Also removes the cards of this session.
        removeSelection(player.getUniqueId());
        if (config.sounds()) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.4f);
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.7f, 1.6f);
        }
        if (config.particles()) {
            player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING,
                    player.getLocation().add(0, 1, 0), 40, 0.5, 0.8, 0.5, 0.4);
        }
        player.showTitle(Title.title(
                TextUtil.mm(chosen.rarity().colorTag() + chosen.name() + "</gradient>"),
                TextUtil.mm("<gray>증강을 획득했습니다"),
                Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(2), Duration.ofMillis(700))));
        player.sendMessage(messages.prefixed("card.selected",
                MessageManager.ph("name", chosen.name()),
                MessageManager.ph("rarity", chosen.rarity().displayName())));
        // Reports other bundles still queued; they are not opened automatically here.
        if (data.pendingTokens() > 0) {
            player.sendMessage(messages.prefixed("card.token_remaining",
                    MessageManager.ph("amount", String.valueOf(data.pendingTokens()))));
        }
    }

    /** 선택 세션을 닫고 카드 엔티티를 제거한다. */
    public void close(UUID uuid) {
        removeSelection(uuid);
    }

    private void removeSelection(UUID uuid) {
        // Removing from the map first makes a second close a no-op, because remove returns null.
        Selection sel = active.remove(uuid);
        if (sel != null) sel.removeAll();
    }

    /** 매 틱: 이탈한 플레이어 정리 + 만료 처리 + 시점(yaw) 추적 재배치. */
    public void tick() {
        long now = System.currentTimeMillis();
        // A snapshot, because removeSelection changes the map during the loop.
        for (Selection sel : new ArrayList<>(active.values())) {
            Player p = plugin.getServer().getPlayer(sel.owner);
            // Sessions of players who went offline close without a message; their bundle stays
            // queued.
            if (p == null || !p.isOnline()) {
                removeSelection(sel.owner);
                continue;
            }
            if (now >= sel.expiresAt) {
                removeSelection(sel.owner);
                p.sendMessage(messages.prefixed("card.closed"));
                continue;
            }
            // 데드존을 넘는 회전에만 카드 중심을 새 방향으로 이동.
            sel.yaw = followYaw(sel.yaw, p.getLocation().getYaw());
            // Positions are recomputed from the current eye location, so the cards follow movement
            // as well as turning.
            List<Location> spots = computeCardLocations(p, sel.yaw, sel.cards.size());
            for (int i = 0; i < sel.cards.size() && i < spots.size(); i++) {
                sel.cards.get(i).reposition(spots.get(i));
            }
        }
    }

    /**
     * 선택 카드 중심 yaw를 시점 yaw로 추종한다.
     * deadzone 내부는 무시하고, 초과분의 0.35만큼 매 틱 접근한다.
     */
    private float followYaw(float current, float playerYaw) {
        double deadzone = config.cardFollowDegrees();
        float diff = wrapDegrees(playerYaw - current);
        // With a 30° deadzone and a diff of 50°, the excess is 20°, so this tick moves 7°. The
        // next tick diff is 43°, so it moves 4.55°. The centre approaches the deadzone edge but
        // never re-centres fully.
        double excess = Math.abs(diff) - deadzone;
        if (excess <= 0) return current;
        float step = (float) (Math.signum(diff) * excess * 0.35);
        return wrapDegrees(current + step);
    }

    private static float wrapDegrees(float deg) {
        // Java % keeps the sign (-370 % 360 = -10). The result lies in (-180, 180]; for example,
        // 190 becomes -170.
        deg %= 360.0f;
        if (deg > 180.0f) deg -= 360.0f;
        if (deg <= -180.0f) deg += 360.0f;
        return deg;
    }

    /** 모든 월드에서 카드 PDC가 붙은 잔존 엔티티를 제거하고 제거 수를 돌려준다. */
    public int cleanupGhostEntities() {
        int removed = 0;
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getPersistentDataContainer().has(keys.card, PersistentDataType.STRING)) {
                    entity.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    /** 떠 있는 세션을 전부 정리하고 메모리 상태를 비운다. */
    public void removeAllActive() {
        // Only entities and in-memory sessions are cleared; queued bundles in player data remain.
        for (Selection sel : new ArrayList<>(active.values())) {
            sel.removeAll();
        }
        active.clear();
    }

    /**
     * Returns null for a malformed string instead of throwing.
     */
    private static UUID safeUuid(String raw) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * 열린 선택 세션. yaw는 시선 추종용으로 갱신되며, selecting은 선택 처리 중 중복 클릭을 막는 래치다.
     */
    private static final class Selection {
        final UUID owner;
        final List<AugmentCard> cards;
        /**
         * yaw is rewritten each tick; selecting is the duplicate-click latch.
         */
        volatile float yaw;
        final long expiresAt;
        volatile boolean selecting;

        Selection(UUID owner, List<AugmentCard> cards, float yaw, long expiresAt) {
            this.owner = owner;
            this.cards = cards;
            this.yaw = yaw;
            this.expiresAt = expiresAt;
        }

        void removeAll() {
            for (AugmentCard card : cards) card.remove();
        }
    }
}
