/*
 * A group request: its type, whether it is regular, its start and end time, the tags it yields,
 * and a copy of itself.
 */
package ru.g4.energy.desc;

import java.io.Serializable;
import java.util.List;

import ru.g4.jrde.tag.Tag;

/**
 * Запрос группы параметров
 */
public interface IRequest extends Serializable {
	public RequestType getRequestType();

	public boolean isRegularRequest();

	public long getRequestStartDate();

	public long getRequestEndDate();

	public List<Tag> getRequestValues();

	public IRequest makeCopy();
}
