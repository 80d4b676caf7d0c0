/*
 * Contract with one method that merges two objects into a result.
 */
package coordinator.behavior.contract;

import base.BaseContract;

public interface Combiner extends BaseContract {

    Object combine(Object self, Object other);

}
