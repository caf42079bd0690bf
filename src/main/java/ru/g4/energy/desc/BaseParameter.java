/*
 * Common base for polled parameters: the meter address, the tag that receives the value, and the
 * write (ТУ) flags.
 */
package ru.g4.energy.desc;

import ru.g4.jrde.TagDescription;

/**
 * Общий предок параметров группы опроса
 */
public abstract class BaseParameter {

	/** адрес (номер) параметра в счетчике */
	private int address;

	/**
	 * Name of the tag that receives this parameter's value.
	 */
	private String valueTagName;

	/**
	 * Description of that tag, held alongside its name.
	 */
	private TagDescription valueTagDesc;

	/** параметр можно записывать в счетчик (ТУ) */
	private boolean writable;

	/** по параметру выполняется ТУ */
	private boolean sendedTU;

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public String getValueTagName() {
		return valueTagName;
	}

	public void setValueTagName(String valueTagName) {
		this.valueTagName = valueTagName;
	}

	public TagDescription getValueTagDesc() {
		return valueTagDesc;
	}

	public void setValueTagDesc(TagDescription valueTagDesc) {
		this.valueTagDesc = valueTagDesc;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public boolean isSendedTU() {
		return sendedTU;
	}

	public void setSendedTU(boolean sendedTU) {
		this.sendedTU = sendedTU;
	}

	/**
	 * Lists only address, value tag name and writable; the sendedTU flag and the tag description
	 * are left out.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "{address=" + address + ", valueTag=" + valueTagName
				+ ", writable=" + writable + "}";
	}
}
