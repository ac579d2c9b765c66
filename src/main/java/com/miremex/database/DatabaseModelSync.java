/*
 * Makes a target database model match a template database model by pairing groups, tables and
 * columns by name. Each public entry point calls syncDatabaseContents, which syncs groups, then
 * tables, then relinks each table's group. syncElements pairs the target's current elements and
 * any newly added children with template elements. Paired elements are synced, unpaired target
 * elements are removed, and unpaired template elements are added. For tables, syncTable copies the
 * table properties and then rebuilds the column list in template order, keeping existing target
 * column objects where the names match.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.IDatabaseChildObject;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

class DatabaseModelSync {

	static void syncDatabases(OMMireMexDatabase target, OMMireMexDatabase template) {
		// A full sync: there are no extra children and no pending rename to account for.
		syncDatabaseContents(target, template, Collections.emptyList(), null, null, null);
	}

	static void syncDatabasesWithChange(OMMireMexDatabase target, OMMireMexDatabase template, OMAbstractModelElement changedElement, String propName, Object value) {
		Collection<? extends  IDatabaseChildObject> changedChildren = Collections.emptyList();
		// Only a "Child added" event whose value is a database child adds an extra element to
		// match; other events are still passed on so that a rename can be handled.
		if ("Child added".equals(propName) && value instanceof IDatabaseChildObject) {
			changedChildren=  Collections.singletonList((IDatabaseChildObject) value);
		}
		syncDatabaseContents(target, template, changedChildren, changedElement, propName, value);
	}

	static void syncDatabaseChildren(OMMireMexDatabase target, OMMireMexDatabase template, Collection<? extends IDatabaseChildObject> changedChildren) {
		syncDatabaseContents(target, template, changedChildren, null, null, null);
	}

	private static void syncDatabaseContents(OMMireMexDatabase target, OMMireMexDatabase template, Collection<? extends IDatabaseChildObject> changedChildren, OMAbstractModelElement changedElement, String propName, Object value) {

		// Groups copy every property. Tables use syncTable so that their columns are merged rather
		// than overwritten.
		syncElements(target, template, OMDatabaseGroup.class, OMMireMexDatabase::getGroups,
				(tableGroupTarget, tableTemplate, cElement, cPropName, cValue) -> copyProperties(tableGroupTarget, tableTemplate, acceptAll),
				CollectionUtils.filterByType(changedChildren, OMDatabaseGroup.class),
				changedElement, propName, value
		);

		syncElements(target, template, OMAbstractDatabaseTable.class,
				OMMireMexDatabase::getAbstractDatabaseTables,
				(tableTarget, tableTemplate, cElement, cPropName, cValue) -> syncTable(target, tableTarget, tableTemplate, cElement, cPropName, cValue),
				CollectionUtils.filterByType(changedChildren, OMAbstractDatabaseTable.class),
				changedElement, propName, value
		);

		// Runs after both passes, because synced tables may still reference a group owned by
		// another database.
		relinkGroups(target);
	}

	private static void relinkGroups(OMMireMexDatabase target) {
		Map<String, OMDatabaseGroup> groupMap = collectByName(target.getGroups());
		for (OMAbstractDatabaseTable table : target.getAbstractDatabaseTables()) {
			OMDatabaseGroup group = table.getGroup();
			// The group is replaced by the target's group of the same name. The map lookup yields
			// null when no such group exists, which clears the table's group.
			if (group != null && group.getParent() != target) {
				table.setGroup(groupMap.get(group.getName()));
			}
		}
	}

	private static <T extends OMAbstractModelElement> void syncElements(OMMireMexDatabase target, OMMireMexDatabase template,
																		Class<T> elementClass,
																		Function<OMMireMexDatabase, Collection<T>> collectionGetter,
																		ElementSyncer<T> elementSyncMethod,
																		Collection<T> changedChildren,
																		OMAbstractModelElement changedElement, String propName, Object value) {

		OMAbstractModelElement elementNewName = null;
		String newNameValue = null;
		// The rename is not yet visible through getName(), so the renamed element is matched under
		// the incoming value instead.
		if ("Name".equals(propName) && elementClass.isInstance(changedElement)) {
			elementNewName = changedElement;
			newNameValue = (String) value;
		}

		// Removing each match from the map pairs every template element at most once. For example,
		// with target {A, B} and template {B, C}: B is synced, A is removed and C is added.
		final Map<String, T> templateEntityMap = collectByName(collectionGetter.apply(template));
		List<T> elementsToLeave = new ArrayList<>();

		//old children
		elementsToLeave.addAll(collectionGetter.apply(target));
		//changed or added children
		elementsToLeave.addAll(changedChildren);

		List<T> elementsToRemove = new ArrayList<>();

		for (T element : elementsToLeave) {
			T templateEnt = templateEntityMap.remove(element == elementNewName ? newNameValue : element.getName());
			if (templateEnt != null) {
				elementSyncMethod.sync(element,templateEnt,
						changedElement, propName, value);
			} else {
				elementsToRemove.add(element);
			}
		}

		// The target is changed only after matching is done. The template elements still left in
		// the map had no counterpart, so they are added.
		elementsToRemove.forEach(target::removeModelElement);
		//add elements that remain
		changedChildren.forEach(target::addModelElement);
		templateEntityMap.values().forEach(target::addModelElement);
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void syncTable(OMMireMexDatabase target, OMAbstractDatabaseTable<? extends OMAbstractDatabaseColumn> targetTable, OMAbstractDatabaseTable<? extends OMAbstractModelElement> sourceTable,
								  OMAbstractModelElement changedChild, String propName, Object value) {

		// Columns are skipped here because they are merged below. Properties that
		// PropertyConstants reports as fake are not copied.
		copyProperties(targetTable, sourceTable, tablePropName -> !"database table columns".equals(tablePropName) && !PropertyConstants.isFakeProperty(tablePropName));

		Map<String, OMAbstractDatabaseColumn> columns = collectByName((Collection<OMAbstractDatabaseColumn>) (Collection) targetTable.getColumns());

		// The column map is re-keyed under the new name, so the template column that already
		// carries that name pairs with the existing column object.
		if ("Name".equals(propName) && changedChild instanceof OMAbstractDatabaseColumn) {
			String newName = (String)value;
			String oldName = ((OMAbstractDatabaseColumn)changedChild).getName();
			columns.remove(oldName);
			columns.put(newName, (OMAbstractDatabaseColumn) changedChild);
		}

		List<OMAbstractDatabaseColumn> newColumns = new ArrayList<>();
		// The result follows template order. Matched target columns keep their identity and
		// receive the template's values. Unmatched template columns are reparented into the target
		// table. Target columns absent from the template are dropped.
		for (OMAbstractDatabaseColumn column : (List<OMAbstractDatabaseColumn>) (List) sourceTable.getColumns()) {
			OMAbstractDatabaseColumn col = columns.get(column.getName());
			if (col != null) {
				copyProperties(col, column, acceptAll);
				newColumns.add(col);
			} else {
				column.setParent(targetTable);
				newColumns.add(column);
			}
		}

		// The column list is replaced only when it differs, but the change event below is fired
		// either way.
		if (!targetTable.getColumns().equals(newColumns)) {
			((OMAbstractDatabaseTable) targetTable).setColumns(newColumns);
		}

		target.fireModelElementChange(targetTable);
	}

	/**
	 * Keys are taken from getName(); lookups depend on names at call time.
	 */
	private static <T extends OMAbstractModelElement> Map<String, T> collectByName(Collection<T> elements) {
		return CollectionUtils.collectBy(elements, OMAbstractModelElement::getName);
	}

	private DatabaseModelSync() {
	}

	/**
	 * Passed as the filter when every property should be copied.
	 */
	private static final Predicate<String> acceptAll = propName -> true;

	@SuppressWarnings("rawtypes")
	private static void copyProperties(OMAbstractModelElement target, OMAbstractModelElement source, Predicate<String> propNameMatcher) {
		// Properties are enumerated from the target's annotations, and each one is read from the
		// source through ModelUtilities.
		AnnotationAnalyser.getPropertyEntries((AbstractModelElement) target).stream()
				.map(PropertyEntry::getPropertyName)
				.filter(propNameMatcher)
				.forEach(propName -> ModelUtilities.setPropertyValue(target, propName, ModelUtilities.getPropertyValue(source, propName)));
	}

	@FunctionalInterface
	private interface ElementSyncer<T extends OMAbstractModelElement> {
		/**
		 * Called once for each matched target/template pair. It also receives the change details
		 * so that table syncing can handle column renames.
		 */
		void sync(T target, T source, OMAbstractModelElement changedElement, String propName, Object value);
	}
}
