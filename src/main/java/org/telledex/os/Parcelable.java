package org.telledex.os;

import android.os.Parcel;

/**
 * Mirrors the platform Parcelable contract but takes android.os.Parcel, so it is not the
 * platform's type. PARCELABLE_WRITE_RETURN_VALUE and CONTENTS_FILE_DESCRIPTOR share the value
 * 0x0001 without clashing. One is passed as the flags of writeToParcel, and the other is returned
 * from describeContents. A Parcel carries no field names, so createFromParcel must read values in
 * exactly the order writeToParcel wrote them. newArray must return an array of the requested size
 * filled with nulls.
 */
public interface Parcelable {
	    /**
	     * Flag for use with {@link #writeToParcel}: the object being written
	     * is a return value, that is the result of a function such as
	     * "<code>Parcelable someFunction()</code>",
	     * "<code>void someFunction(out Parcelable)</code>", or
	     * "<code>void someFunction(inout Parcelable)</code>".  Some implementations
	     * may want to release resources at this point.
	     */
	    public static final int PARCELABLE_WRITE_RETURN_VALUE = 0x0001;
	    
	    /**
	     * Flag for use with {@link #describeContents}: indicates that the
	     * Parcelable object's flattened representation includes a file descriptor.
	     *
	     * @see #describeContents
	     */
	    public static final int CONTENTS_FILE_DESCRIPTOR = 0x0001;

	    /**
	     * Describe the kinds of special objects contained in this Parcelable's
	     * marshaled representation.
	     *
	     * @return a bitmask indicating the set of special object types marshaled
	     * by this Parcelable object instance.  Values are only CONTENTS_FILE_DESCRIPTOR.
	     *
	     */
	    public int describeContents();

	    /**
	     * Flatten this object in to a Parcel.
	     * 
	     * @param dest The Parcel in which the object should be written.
	     * @param flags Additional flags about how the object should be written.
	     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
	     */
	    public void writeToParcel(Parcel dest, int flags);

	    /**
	     * Interface that must be implemented and provided as a public CREATOR
	     * field that generates instances of your Parcelable class from a Parcel.
	     */
	    public interface Creator<T> {
	        /**
	         * Create a new instance of the Parcelable class, instantiating it
	         * from the given Parcel whose data had previously been written by
	         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
	         * 
	         * @param source The Parcel to read the object's data from.
	         * @return Returns a new instance of the Parcelable class.
	         */
	        public T createFromParcel(Parcel source);
	        
	        /**
	         * Create a new array of the Parcelable class.
	         * 
	         * @param size Size of the array.
	         * @return Returns an array of the Parcelable class, with every entry
	         * initialized to null.
	         */
	        public T[] newArray(int size);
	    }
	    
	    /**
	     * Specialization of {@link Creator} that allows you to receive the
	     * ClassLoader the object is being created in.
	     */
	    public interface ClassLoaderCreator<T> extends Creator<T> {
	        /**
	         * Create a new instance of the Parcelable class, instantiating it
	         * from the given Parcel whose data had previously been written by
	         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()} and
	         * using the given ClassLoader.
	         *
	         * @param source The Parcel to read the object's data from.
	         * @param loader The ClassLoader that this object is being created in.
	         * @return Returns a new instance of the Parcelable class.
	         */
	        public T createFromParcel(Parcel source, ClassLoader loader);
	    }
}
