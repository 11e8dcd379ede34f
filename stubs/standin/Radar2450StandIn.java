/*
 * Stand-in for a device, not part of the app: a 2450 radar module (tracks up to three targets, area
 * filters), in the protocol of shared/PROJECT.md. A run sets the targets it senses.
 */
package standin;

public class Radar2450StandIn extends RadarStandIn {
    public boolean multiTarget;
    public int baudIndex;
    public int areaType;
    /** Three regions of x1, y1, x2, y2 in mm. */
    public int[][] regions;
    public int firmwareMajor = 0x0204;
    public long firmwareMinor = 0x23101914L;
    /** Per target x, y in mm and speed in cm/s, or null when absent. */
    private final int[][] targets = new int[3][];

    public Radar2450StandIn(String name, String mac) {
        super(name, mac);
        factoryReset();
    }

    private void factoryReset() {
        multiTarget = true;
        baudIndex = 7;
        areaType = 1;
        regions = new int[][]{{-1000, 1000, 1000, 3000}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    }

    /** index 0..2; null for x removes the target. */
    public void setTarget(int index, Integer x, int y, int speed) {
        targets[index] = x == null ? null : new int[]{x, y, speed};
    }

    @Override
    protected String answer(int command, String value) {
        switch (command) {
            case 0x80:
            case 0x90:
                multiTarget = command == 0x90;
                return "";
            case 0x91:
                return le16(multiTarget ? 2 : 1);
            case 0xA0:
                return le16(0x2450) + le16(firmwareMajor) + le32(firmwareMinor);
            case 0xA1:
                int index = (int) readLe(value, 0, 2);
                if (index < 1 || index > 8) {
                    return null;
                }
                baudIndex = index;
                return "";
            case 0xA2:
                factoryReset();
                return "";
            case 0xA3:
                rebootSoon();
                return "";
            case 0xC1:
                StringBuilder area = new StringBuilder(le16(areaType));
                for (int[] region : regions) {
                    for (int v : region) {
                        area.append(le16(v));
                    }
                }
                return area.toString();
            case 0xC2:
                if (value.length() != 52) {
                    return null;
                }
                areaType = (int) readLe(value, 0, 2);
                for (int i = 0; i < 12; i++) {
                    regions[i / 4][i % 4] = (short) readLe(value, 4 + 4 * i, 2);
                }
                return "";
            default:
                return null;
        }
    }

    @Override
    protected String dataFrame() {
        StringBuilder frame = new StringBuilder("AAFF0300");
        for (int[] target : targets) {
            frame.append(target == null ? "0000000000000000"
                    : signed(target[0]) + signed(target[1]) + signed(target[2]) + le16(360));
        }
        return frame.append("55CC").toString();
    }

    /** Top bit set: positive, low 15 bits the size; clear: the negative of the raw value. */
    private static String signed(int value) {
        return le16(value >= 0 ? 0x8000 | value : -value);
    }
}
