/*
 * Contract that produces an object through provide, taking no arguments.
 */
package coordinator.behavior.contract;

import base.BaseContract;

public interface ValueSupplier extends BaseContract {

    Object provide();
}
