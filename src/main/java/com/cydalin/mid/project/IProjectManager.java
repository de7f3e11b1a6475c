package com.cydalin.mid.project;

import com.cydalin.mid.base.NonLinearEditingDataSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's projects (drafts): lists, loads, saves, copies, renames and removes them.
 */
public interface IProjectManager {
    Project copyProject(Project project, String projectPath);

    ArrayList<Project> getProject();

    List<Project> getProject(int offset, int length);

    Project getProjectById(String projectId);

    Project getProjectByIdIgnorePlaceHolder(String key);

    ArrayList<JSONObject> getProjectJSONObject();

    NonLinearEditingDataSource loadProject(Project project);

    void removeProject(Project project);

    void removeThemeProject(String projectId);

    void renameProject(String newName, Project project);

    void saveProject(Project project);

    /** Whether the projects may use more tracks than the free limit; no plan grants it here. */
    default boolean hasUnlimitedTracks() {
        return false;
    }
}
