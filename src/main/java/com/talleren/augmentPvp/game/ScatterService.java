package com.talleren.augmentPvp.game;

import com.talleren.augmentPvp.config.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * 플레이어 산개 배치 로직.
 * '분산 + 가까운 한 무리' 구조를 안전한 지형 위에 만든다.
 *
 * 핵심 규칙:
 *  - 모든 좌표는 safeGround() 를 거쳐 실제 지형 위에 놓인다(떠있기 방지).
 *  - 일반 플레이어들은 최소 간격(config.scatterMinSpacing) 이상 떨어지도록 분산 배치.
 *  - 처음 closePairCount 명만 가까이 몰아 전투를 유도한다.
 */
final class ScatterService {

    private final ConfigManager config;

    ScatterService(ConfigManager config) {
        this.config = config;
    }

    /**
     * 플레이어 산개 좌표 계산.
     * @param players 배치할 생존 플레이어들
     * @param center  월드 중심
     * @return 플레이어 UUID -> 배치 위치
     */
    Map<UUID, Location> computeScatter(List<Player> players, Location center) {
        Map<UUID, Location> result = new HashMap<>();
        List<Player> shuffled = new ArrayList<>(players);
        Collections.shuffle(shuffled, ThreadLocalRandom.current());
        // Spawn points stay 8 blocks inside the initial border radius, with a floor of 10. For
        // example, 150 gives 142 and 12 gives 10.
        int radius = Math.max(10, config.borderInitialRadius() - 8);

        // 이미 배치된 위치들 (간격 계산용)
        List<Location> placed = new ArrayList<>();

        int idx = 0;

        // 2명 이상이면: 한 장소를 잡고 거기 주변에 몰아 배치한다.
        int pair = Math.min(config.closePairCount(), shuffled.size());
        if (pair >= 2) {
            Location anchor = randomSafe(center, radius);
            for (int i = 0; i < pair; i++) {
                // Cluster members are jittered independently with no spacing check between them.
                // They are still added to placed, so spread players keep their distance from the
                // cluster.
                Location loc = jitter(anchor, config.closePairDistance());
                result.put(shuffled.get(idx).getUniqueId(), loc);
                placed.add(loc);
                idx++;
            }
        }

        // 나머지 플레이어는 서로 최소 간격 이상 벌어지도록 분산 배치
        for (; idx < shuffled.size(); idx++) {
            Location loc = spreadLocation(center, radius, placed);
            result.put(shuffled.get(idx).getUniqueId(), loc);
            placed.add(loc);
        }

        return result;
    }

    /**
     * placed 에 있는 어떤 위치와도 최소 간격(scatterMinSpacing)을 만족하는 안전한 위치를 찾는다.
     * 여러 번 시도 후에도 못 찾으면 가장 동떨어진 후보를 쓴다.
     */
    private Location spreadLocation(Location center, int radius, List<Location> placed) {
        Location best = null;
        double bestDist = -1;
        // Up to 24 candidates are tried. The first that meets the minimum spacing wins; otherwise
        // the one whose nearest neighbour is farthest away is used.
        for (int attempt = 0; attempt < 24; attempt++) {
            Location cand = randomSafe(center, radius);
            double min = Double.MAX_VALUE;
            for (Location p : placed) {
                double d = horizontalDistance(cand, p);
                if (d < min) min = d;
            }
            // With nothing placed yet, the first candidate is taken as is.
            if (placed.isEmpty()) return cand;
            if (min >= config.scatterMinSpacing()) return cand;
            if (min > bestDist) {
                bestDist = min;
                best = cand;
            }
        }
        return best != null ? best : randomSafe(center, radius);
    }

    /** 월드 중심 부근의 안전한 지형 위 랜덤 위치. */
    private Location randomSafe(Location center, int radius) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        double angle = rng.nextDouble() * Math.PI * 2;
        // The sqrt gives uniform density over the disk. Without it, half the points would fall
        // within radius/2, which is only a quarter of the area.
        double r = Math.sqrt(rng.nextDouble()) * radius; // 중심 편향 방지 (uniform disk)
        double x = center.getX() + r * Math.cos(angle);
        double z = center.getZ() + r * Math.sin(angle);
        return safeGround(center.getWorld(), x, z);
    }

    /** anchor 주변 ±spread 무작위 오프셋(가까운 무리 배치용). */
    private Location jitter(Location anchor, double spread) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // The offset is per axis, so the distance from the anchor can reach spread·√2 (about 7.07
        // for a spread of 5). ThreadLocalRandom requires origin < bound, so spread must be
        // positive.
        double x = anchor.getX() + rng.nextDouble(-spread, spread);
        double z = anchor.getZ() + rng.nextDouble(-spread, spread);
        return safeGround(anchor.getWorld(), x, z);
    }

    /**
     * (x,z) 기둥의 최상단 블록 위에 플레이어가 설 수 있게 좌표를 옮겨준다.
     * 블록 중앙 + y+1 로 놓는다.
     */
    private Location safeGround(World world, double x, double z) {
        // floor rather than an int cast, so negative coordinates map to the right block: -0.5
        // gives -1, not 0.
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int y = world.getHighestBlockYAt(bx, bz);
        // 최상단 블록 바로 위 칸이 발 위치.
        return new Location(world, bx + 0.5, y + 1.0, bz + 0.5);
    }

    /**
     * Y is ignored, so height differences never count toward spacing.
     */
    private static double horizontalDistance(Location a, Location b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
