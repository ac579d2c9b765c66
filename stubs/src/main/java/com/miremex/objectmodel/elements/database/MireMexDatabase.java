// Stand-in for the MireMex IDE: a model's database tree (groups, tables, views, log tables, log views).
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;

// holds the elements of either hierarchy (DatabaseTable... or the OM8 implementations); the typed getters cast
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MireMexDatabase extends AbstractModelElement implements OMMireMexDatabase {
	private List<Object> groups = new ArrayList<>();
	private List<Object> tables = new ArrayList<>();
	private List<Object> logTables = new ArrayList<>();
	private List<Object> views = new ArrayList<>();
	private List<Object> logViews = new ArrayList<>();
	private List<Object> importSettings = new ArrayList<>();
	private List<Object> exportedTablesReferences = new ArrayList<>();
	private final List<Indicator> indicators = new ArrayList<>();
	private boolean logging;
	private boolean shutdownCompact;

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		listOf(element).add(element);
		element.setParent(this);
	}

	@Override
	public void removeModelElement(OMAbstractModelElement element) {
		for (List<Object> list : List.of(groups, tables, logTables, views, logViews)) {
			list.remove(element);
		}
	}

	private List<Object> listOf(Object element) {
		if (element instanceof DatabaseGroup || element instanceof OMDatabaseGroup) {
			return groups;
		}
		boolean log = element instanceof AbstractDatabaseTableBase table ? table.isLog()
			: element instanceof OMAbstractDatabaseTableImpl omTable && omTable.isLog();
		if (element instanceof DatabaseTable || element instanceof OMDatabaseTable) {
			return log ? logTables : tables;
		}
		if (element instanceof DatabaseView || element instanceof OMDatabaseView) {
			return log ? logViews : views;
		}
		throw new IllegalArgumentException("Not a database child: " + element);
	}

	// the IDE refreshes its views here
	@Override
	public void fireModelElementChange(OMAbstractModelElement element) {
	}

	@Override
	public List<OMDatabaseGroup> getGroups() {
		return (List) groups;
	}

	public void setGroups(List<? extends OMAbstractModelElement> groups) {
		this.groups = new ArrayList<>(groups);
	}

	@Override
	public List<? extends AbstractDatabaseTable> getTables() {
		return (List) tables;
	}

	public void setTables(List<? extends OMAbstractModelElement> tables) {
		this.tables = new ArrayList<>(tables);
	}

	@Override
	public List<? extends AbstractDatabaseTable> getLogTables() {
		return (List) logTables;
	}

	public void setLogTables(List<? extends OMAbstractModelElement> logTables) {
		this.logTables = new ArrayList<>(logTables);
	}

	@Override
	public List<? extends AbstractDatabaseTable> getViews() {
		return (List) views;
	}

	public void setViews(List<? extends OMAbstractModelElement> views) {
		this.views = new ArrayList<>(views);
	}

	@Override
	public List<? extends AbstractDatabaseTable> getLogViews() {
		return (List) logViews;
	}

	public void setLogViews(List<? extends OMAbstractModelElement> logViews) {
		this.logViews = new ArrayList<>(logViews);
	}

	// tables and log tables
	@Override
	public List<DatabaseTable> getAllTables() {
		List all = new ArrayList<>(tables);
		all.addAll(logTables);
		return all;
	}

	// tables, log tables, views and log views
	@Override
	public List<? extends AbstractDatabaseTable> getAbstractDatabaseTables() {
		return (List) tablesAndViews();
	}

	private List<Object> tablesAndViews() {
		List<Object> all = new ArrayList<>(tables);
		all.addAll(logTables);
		all.addAll(views);
		all.addAll(logViews);
		return all;
	}

	// the tables or views of the given type whose group is the given one
	<T> List<T> membersOf(Object group, Class<T> type, Function<T, Object> groupOf) {
		List<T> members = new ArrayList<>();
		for (Object element : tablesAndViews()) {
			if (type.isInstance(element) && groupOf.apply(type.cast(element)) == group) {
				members.add(type.cast(element));
			}
		}
		return members;
	}

	// a table name based on the given one that no table or view uses
	@Override
	public String getFreeElementName(String name) {
		List<String> names = new ArrayList<>();
		for (Object element : tablesAndViews()) {
			names.add(((OMAbstractModelElement) element).getName());
		}
		return ModelUtilities.getUniqueName(name, names);
	}

	@Override
	public <S extends OMImportSettings> List<S> getImportSettings() {
		return (List) importSettings;
	}

	@Override
	public void setImportSettings(List<? extends OMImportSettings> importSettings) {
		this.importSettings = new ArrayList<>(importSettings);
	}

	@Override
	public <R> List<R> getExportedTablesReferences() {
		return (List) exportedTablesReferences;
	}

	@Override
	public void setExportedTablesReferences(List<?> references) {
		this.exportedTablesReferences = new ArrayList<>(references);
	}

	public List<Indicator> getIndicators() {
		return indicators;
	}

	public void addIndicator(Indicator indicator) {
		indicators.add(indicator);
	}

	public boolean isLogging() {
		return logging;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public boolean isShutdownCompact() {
		return shutdownCompact;
	}

	public void setShutdownCompact(boolean shutdownCompact) {
		this.shutdownCompact = shutdownCompact;
	}
}
