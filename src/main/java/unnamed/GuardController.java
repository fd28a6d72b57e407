/*
 * The three guard operations that GuardBridge implements and exposes to page script.
 */
package unnamed;

/** 反作弊控制：设备检查、触摸守卫开关、活体检测。GuardBridge 把它交给页面。 */
public interface GuardController {
    String check();

    void guard(boolean on);

    void live();
}
