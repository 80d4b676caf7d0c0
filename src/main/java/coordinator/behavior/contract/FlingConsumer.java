/*
 * Empty contract extending BaseContract, adding no methods beyond what it inherits.
 */
package coordinator.behavior.contract;

import base.BaseContract;

public interface FlingConsumer extends BaseContract {
}
