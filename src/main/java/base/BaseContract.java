package base;

/** The common base of the coordinator.behavior.contract interfaces; it declares nothing itself. */
public interface BaseContract {
}
