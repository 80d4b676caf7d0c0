/*
 * Parcelable state that carries one saved Parcelable per child id in a SparseArray, on top of the
 * superclass state. Writing puts the count, then the ids, then the states. The Parcel constructor
 * reads them back in that order and appends each pair, so both sides must keep the same order.
 */
package coordinator.behavior;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import parcel.StateCreator;
import savedstate.AbstractSavedState;

public final class SavedState extends AbstractSavedState {
    public SparseArray behaviorStates;
    public static final Parcelable.Creator<SavedState> CREATOR = new StateCreator(15);

    public SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        int size = source.readInt();
        int[] ids = new int[size];
        source.readIntArray(ids);
        Parcelable[] states = source.readParcelableArray(loader);
        this.behaviorStates = new SparseArray(size);

        for(int i = 0; i < size; ++i) {
            this.behaviorStates.append(ids[i], states[i]);
        }

    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null array is written as count 0 and comes back as an empty SparseArray.
        int size = this.behaviorStates != null?this.behaviorStates.size():0;
        dest.writeInt(size);
        int[] ids = new int[size];
        Parcelable[] states = new Parcelable[size];

        for(int i = 0; i < size; ++i) {
            ids[i] = this.behaviorStates.keyAt(i);
            states[i] = (Parcelable)this.behaviorStates.valueAt(i);
        }

        dest.writeIntArray(ids);
        dest.writeParcelableArray(states, flags);
    }
}
