/*
 * Runs a liveness check as a state machine that onFrame feeds one frame at a time. The seeded
 * constructor picks three of four actions in a random order. The detector then waits for a single
 * centred, frontal face held for 700 ms, and checks each action through phase changes in eye
 * openness, yaw, pitch or smile. It ends in success after the third action, or in failure after 40
 * s overall or 9 s on one action.
 */
package unnamed;

import java.util.Random;

/**
 * 判断随机动作是否完成：
 *
 * - 单人居中：恰好 1 人、位于视频框内、尺寸合适。
 * - 随机动作：眨眼、左右转头、点头、微笑，依次完成 3 个，顺序随机。
 */
public final class FaceActionDetector {

    /**
     * Indexed by the action codes stored in actionOrder: 0 blink, 1 head turn, 2 nod, 3 smile.
     */
    public static final String[] PROMPTS = new String[]{
            "请眨一下眼",
            "请向左或向右转一下头，再转回来",
            "请点一下头，再抬起来",
            "请笑一下"
    };

    // 0: 等待站定，1: 执行动作，2: 全部完成，3: 超时失败
    public int state = 0;
    /**
     * Index into actionOrder, where reaching 3 means success. A rollback to standing keeps this
     * value, so completed actions stay done.
     */
    public int actionIndex = 0;
    /** 本局随机出的动作顺序，例如 [0,1,2] 或 [2,0,1]（PROMPTS 的下标）。*/
    public final int[] actionOrder = new int[3];

    public String lastMessage = "";
    public String message = "请把脸放进圆框里，正对屏幕";

    public final long startTimeMs;
    /** 脸连续稳定的起点（ms）。*/
    public long faceStartMs = -1;
    /** 当前动作开始的时间（ms）。*/
    public long actionStartMs = -1;
    /** 上一个动作结束后，下一个提示不立刻触发（ms），避免连着提示。*/
    public long nextActionMs = -1;
    /** 「脸不对」首次出现的时间（ms），脸正常时清零。*/
    public long stableStartMs = -1;
    /** 动作触发的阶段：0=起始，1=到峰值，2=回到基线。*/
    public int actionPhase = 0;
    /**
     * Angle baselines, taken when standing succeeds and again when each action starts.
     */
    public float startYaw;
    public float startPitch;
    /** 已输入多少帧。*/
    public int frameCount = 0;
    /** 多少帧检测到人脸。*/
    public int faceCount = 0;

    public FaceActionDetector(long seed, long startTimeMs) {
        // Mixes the seed before it seeds Random, so the same seed always yields the same order.
        long h = seed + 0x9E3779B97F4A7C15L;
        h ^= (h >>> 30);
        h *= 0xBF58476D1CE4E5B9L;
        h ^= (h >>> 27);
        h *= 0x94D049BB133111EBL;
        h ^= (h >>> 31);
        Random rng = new Random(h);
        int[] order = new int[]{0, 1, 2, 3};
        // Fisher-Yates shuffle whose first three codes become the order; for example, [2,0,3,1]
        // gives nod, blink, smile.
        for (int i = order.length - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        boolean hasHeadAction = false;
        for (int i = 0; i < 3; ++i) {
            actionOrder[i] = order[i];
            if (order[i] == 1 || order[i] == 2) {
                hasHeadAction = true;
            }
        }
        if (!hasHeadAction) {
            actionOrder[2] = 1;
        }

        this.startTimeMs = startTimeMs;
    }

    /**
     * @param frameTimeMs  当前帧时间戳（ms）
     * @param faces        当前帧检测到的人脸数
     * @param yaw          yaw 角度（左右偏头）
     * @param pitch        pitch 角度（上下点头）
     * @param left         左眼开合度
     * @param right        右眼开合度
     * @param smile        微笑概率
     * @param box_ratio    脸框宽度占容器宽的比例
     * @param cx           脸中心相对容器的横坐标
     * @param cy           脸中心相对容器的竖坐标
     */
    public final void onFrame(long frameTimeMs,
                        int faces,
                        float yaw, float pitch,
                        float left, float right, float smile,
                        float box_ratio, float cx, float cy) {
        if (isFinished()) {
            return;
        }

        frameCount++;
        if (faces > 0) {
            faceCount++;
        }

        // 超时
        if (frameTimeMs - startTimeMs > 40_000) {
            // The 40 s limit runs from construction whatever the progress, and the reason tells a
            // face never seen apart from an unfinished action.
            String reason;
            if (faceCount == 0) {
                reason = "一直没有看到人脸";
            } else {
                reason = "超时了，动作没有做完";
            }
            state = 3;
            lastMessage = reason;
            message = reason;
            return;
        }

        // A value of -1 marks eye openness as unknown, and the eye checks below skip such frames.
        float eye = -1;
        if (!(left < 0) && !(right < 0)) {
            eye = (left + right) / 2f;
        }

        // 没有人脸或不止一个人脸
        if (faces != 1) {
            if (stableStartMs < 0) {
                stableStartMs = frameTimeMs;
            }
            // 容错：短暂丢脸/检测异常不要立刻重置阶段。
            message = faces == 0 ? "没有看到人脸，请把脸放进圆框里" : "画面里只能有一个人";
            faceStartMs = -1;
            // 仅在明显停滞一段时间后才回滚，减少阶段乱切。
            if (state == 1 && frameTimeMs - stableStartMs > 1500) {
                // Only an action in progress rolls back, and only after 1500 ms of bad frames;
                // until then its timer keeps running, so the 9 s limit still counts.
                state = 0;
                actionPhase = 0;
            }
            return;
        }
        stableStartMs = -1;

        // 只有一个人脸，先判断是不是站好
        if (state == 0) {
            String errorMsg = null;
            // Only the first failed check is shown: with box_ratio 0.2 and the face off-centre,
            // only the move-closer message appears.
            if (box_ratio < 0.28f) {
                errorMsg = "请靠近一点";
            } else if (box_ratio > 0.90f) {
                errorMsg = "请离远一点";
            } else if (cx < 0.25f || cx > 0.75f || cy < 0.20f || cy > 0.80f) {
                errorMsg = "请把脸移到圆框中间";
            } else if (Math.abs(yaw) > 14 || Math.abs(pitch) > 16) {
                errorMsg = "请正对屏幕";
            } else if (eye >= 0 && eye < 0.45f) {
                errorMsg = "请睁开眼睛";
            }
            if (errorMsg != null) {
                message = errorMsg;
                faceStartMs = -1;
                return;
            }

            // Any bad frame resets faceStartMs, so the 700 ms must be unbroken.
            if (faceStartMs < 0) {
                faceStartMs = frameTimeMs;
            }

            message = "很好，保持不动";
            if (frameTimeMs - faceStartMs >= 700) {
                state = 1;
                actionStartMs = -1;
                actionPhase = 0;
                // Lets the first action begin on the next frame without the 450 ms gap.
                nextActionMs = frameTimeMs;
                startYaw = yaw;
                startPitch = pitch;
            }
            return;
        }

        // 已经站好了，
        if (frameTimeMs < nextActionMs) return;
        // The action timer and the baselines start on the first frame after the gap.
        if (actionStartMs < 0) {
            actionStartMs = frameTimeMs;
            actionPhase = 0;
            startYaw = yaw;
            startPitch = pitch;
        }
        long spend = frameTimeMs - actionStartMs;

        if (spend > 9_000) {
            String text = PROMPTS[actionOrder[actionIndex]];
            String reason = "没有看到「" + text.replace("请", "") + "」这个动作";
            state = 3;
            lastMessage = reason;
            message = reason;
            return;
        }

        int action = actionOrder[actionIndex];
        message = PROMPTS[action];

        boolean done = false;
        switch (action) {
            case 0: {
                if (eye < 0) {
                    break;
                }
                // 睁开 -> 闭眼 -> 睁开
                if (actionPhase == 0 && eye > 0.60f) {
                    // The eyes must be seen open (>0.60) before a close (<0.25) and a reopen
                    // (>0.55) count.
                    actionPhase = 1;
                } else if (actionPhase == 1 && eye < 0.25f) {
                    actionPhase = 2;
                } else if (actionPhase == 2 && eye > 0.55f) {
                    done = true;
                }
                break;
            }
            case 1: {
                // 左右转头：离起始位置偏一点就行，再回正
                if (actionPhase == 0 && Math.abs(yaw - startYaw) > 20) {
                    // Turning is measured from startYaw but returning is absolute: with startYaw
                    // 5, a yaw of 30 enters phase 1 and any later yaw within ±10 completes.
                    actionPhase = 1;
                } else if (actionPhase == 1 && Math.abs(yaw) < 10) {
                    done = true;
                }
                break;
            }
            case 2: {
                if (actionPhase == 0 && Math.abs(pitch - startPitch) > 13) {
                    // Both thresholds are measured from startPitch: more than 13 away, then back
                    // within 6.
                    actionPhase = 1;
                } else if (actionPhase == 1 && Math.abs(pitch - startPitch) < 6) {
                    done = true;
                }
                break;
            }
            case 3: {
                if (smile < 0) {
                    break;
                }
                // A neutral face (<0.35) must come before a smile (>0.75), and negative smile
                // values are skipped.
                if (actionPhase == 0 && smile < 0.35f) {
                    actionPhase = 1;
                } else if (actionPhase == 1 && smile > 0.75f) {
                    done = true;
                }
                break;
            }
            default:
                break;
        }

        if (done) {
            // Each completed action adds a 450 ms pause before the next prompt, and the third one
            // ends the check.
            actionIndex++;
            actionStartMs = -1;
            actionPhase = 0;
            nextActionMs = frameTimeMs + 450;
            if (actionIndex >= actionOrder.length) {
                state = 2;
                message = "检测通过";
            } else {
                message = "好";
            }
        }
    }

    public final boolean isFinished() {
        return state == 2 || state == 3;
    }
}
