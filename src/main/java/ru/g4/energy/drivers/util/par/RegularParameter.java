/*
 * Models a parameter read by ordinary polling, adding a writable flag that defaults to false.
 * Equality, hashing and the text form all rest on the same three values: the inner and number
 * values from the parent class plus the writable flag, so two instances with matching values
 * behave as equal in hash-based collections.
 */
package ru.g4.energy.drivers.util.par;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Параметр, получаемый путем обычного опроса.
 * 
 */
public class RegularParameter extends DriverParameter {
	
	/** доступен ли для записи */
	private boolean writeable = false;
	
	public void setWriteable(boolean writeable){
		this.writeable = writeable;
	}
	
	public boolean isWriteable(){
		return writeable;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        // Only another RegularParameter gets the three-field comparison; any other object goes to
        // the parent class's equals.
        if (obj instanceof RegularParameter) {
            final RegularParameter ap = (RegularParameter) obj;
            return new EqualsBuilder()
                    .append(this.getInner(), ap.getInner())
                    .append(this.getNumber(), ap.getNumber())
                    .append(this.isWriteable(), ap.isWriteable())
                    .isEquals();
		} else {
            return super.equals(obj);
        }
	}

	@Override
	public int hashCode() {	
		// Hashes the same three fields that equals compares, so equal parameters always get equal
		// hash codes; the fixed "regular" string is mixed in first.
		return new HashCodeBuilder()
			.append("regular")
			.append(getInner())
        	.append(getNumber())
        	.append(writeable)
        	.toHashCode();
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this)
			.append("number", getNumber())
            .append("inner", getInner())
            .append("writable", isWriteable())
            .toString();
	}
}
