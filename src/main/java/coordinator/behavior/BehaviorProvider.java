/*
 * Implemented by views that supply their own Behavior through getBehavior.
 */
package coordinator.behavior;

public interface BehaviorProvider {
   Behavior getBehavior();
}
