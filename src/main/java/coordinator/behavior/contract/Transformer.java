/*
 * Contract that maps one object to another through transform.
 */
package coordinator.behavior.contract;

import base.BaseContract;

public interface Transformer extends BaseContract {

    Object transform(Object any);
}
