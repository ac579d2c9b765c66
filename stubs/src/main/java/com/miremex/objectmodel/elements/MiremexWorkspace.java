// Stand-in for the MireMex IDE: the workspace (open models, workspace managers, UI manager).
package com.miremex.objectmodel.elements;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import com.miremex.objectmodel.support.AbstractWorkspaceManager;

public class MiremexWorkspace {
	private static final MiremexWorkspace WORKSPACE = new MiremexWorkspace();
	private static final Map<WorkspaceManagerType, Class<? extends AbstractWorkspaceManager>> MANAGER_CLASSES = new EnumMap<>(WorkspaceManagerType.class);

	private final Map<WorkspaceManagerType, AbstractWorkspaceManager> managers = new EnumMap<>(WorkspaceManagerType.class);
	private final List<Model> models = new ArrayList<>();
	private final UIManager uiManager = new UIManager();

	public static MiremexWorkspace getWorkspace() {
		return WORKSPACE;
	}

	public static synchronized void addManagerClass(WorkspaceManagerType type, Class<? extends AbstractWorkspaceManager> managerClass) {
		MANAGER_CLASSES.put(type, managerClass);
	}

	// creates the registered manager on first use and keeps it
	public AbstractWorkspaceManager getManager(WorkspaceManagerType type) {
		synchronized (MiremexWorkspace.class) {
			AbstractWorkspaceManager manager = managers.get(type);
			if (manager == null) {
				Class<? extends AbstractWorkspaceManager> managerClass = MANAGER_CLASSES.get(type);
				if (managerClass == null) {
					throw new IllegalStateException("No workspace manager registered for " + type);
				}
				try {
					manager = managerClass.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot create workspace manager " + managerClass.getName(), e);
				}
				managers.put(type, manager);
			}
			return manager;
		}
	}

	public List<Model> getModels() {
		return models;
	}

	public UIManager getUIManager() {
		return uiManager;
	}

	public static class UIManager {
		private ToIntFunction<Model> connectionTimedOutHandler;

		// 0 = retry; without a handler the answer is 1 (cancel), a headless host cannot ask
		public int showConnectionTimedOutDialog(Model model) {
			return connectionTimedOutHandler == null ? 1 : connectionTimedOutHandler.applyAsInt(model);
		}

		public void setConnectionTimedOutHandler(ToIntFunction<Model> connectionTimedOutHandler) {
			this.connectionTimedOutHandler = connectionTimedOutHandler;
		}
	}
}
