/*
 * Marker interface extending BaseContract; it declares no methods of its own.
 */
package coordinator.behavior.contract;

import base.BaseContract;

public interface NestedScrollable extends BaseContract {
}
