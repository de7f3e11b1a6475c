/*
 * Lists the user's projects in a RecyclerView and routes taps and menu actions to two presenters.
 * onCreate binds itself to both presenters through LiveData and shares one OnlineProjectHelper
 * between the list presenter and the adapter. onResume asks for the list again, and the result
 * comes back through showProjectList. Rename, duplicate and delete go to
 * ProjectListActionPresenter. Its call* callbacks then update the local list and the adapter by
 * position.
 */
package com.soldaza.phone.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.item.ResourceItemData;
import app.homeproject.ProjectListAdapter;
import app.project.MediaListView;
import app.project.ProjectActionView;
import app.project3.MyProjectListPresenter;
import app.project3.ProjectListActionPresenter;
import app.util2.LocalProjectManager;

import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * All drafts: tap opens a project in its editor; its menu renames, duplicates or deletes it.
 */
public class MyProjectListActivity extends AppCompatActivity implements MediaListView, ProjectActionView,
        ProjectListAdapter.ProjectEventListener {
    public static final String EXTRA_FROM = "key_project_list_from";
    /**
     * Item ids of the row menu built in onMoreClick; onMenuAction maps them back to actions.
     */
    public static final int MENU_RENAME = 1;
    public static final int MENU_DUPLICATE = 2;
    public static final int MENU_DELETE = 3;

    public final MyProjectListPresenter listPresenter = new MyProjectListPresenter();
    public final ProjectListActionPresenter actionPresenter = new ProjectListActionPresenter();
    public final MutableLiveData<MediaListView> viewData = new MutableLiveData<>();
    public final MutableLiveData<ProjectActionView> actionViewData = new MutableLiveData<>();
    public final ArrayList<Project> projects = new ArrayList<>();
    public RecyclerView listView;
    public ProjectListAdapter adapter;

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, MyProjectListActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are published before the presenters bind, so the LiveData each presenter
        // receives already holds this activity.
        viewData.setValue(this);
        actionViewData.setValue(this);
        listPresenter.bindLiveData(viewData);
        actionPresenter.bindLiveData(actionViewData);
        OnlineProjectHelper helper = new OnlineProjectHelper();
        // One helper instance serves both the presenter and the adapter. Because it caches one
        // download item per templateId, both see the same ResourceItemData for a demo project.
        listPresenter.setOnlineProjectHelper(helper);

        setContentView(R.layout.activity_my_project_list);
        listView = findViewById(R.id.rv_project_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProjectListAdapter(this, projects);
        adapter.setProjectHelper(helper);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, such as after closing an editor, so changes made
        // elsewhere appear.
        listPresenter.loadProjects();
    }

    @Override
    public void showProjectList(List<Project> list) {
        // The list is replaced, not merged; a null result leaves it empty.
        projects.clear();
        if (list != null) {
            projects.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMediaList(List<MediaResourceInfo> mediaInfos) {
    }

    /**
     * Opens the project at position in its editor (draft, template or theme).
     */
    public void openProject(int position) {
        // Ignores stale positions, including -1, and positions past the end after the list shrank.
        if (position < 0 || position >= projects.size()) {
            return;
        }
        LocalProjectManager.getInstance().openProjectEditor(this, projects.get(position));
    }

    @Override
    public void onMoreClick(ImageView imageView, int position, boolean isLocal) {
        PopupMenu menu = new PopupMenu(this, imageView);
        menu.getMenu().add(0, MENU_RENAME, 0, R.string.project_menu_rename);
        menu.getMenu().add(0, MENU_DUPLICATE, 1, R.string.project_menu_duplicate);
        menu.getMenu().add(0, MENU_DELETE, 2, R.string.project_menu_delete);
        // The position is captured when the menu opens. onMenuAction checks it again because the
        // list may be reloaded before an item is tapped.
        menu.setOnMenuItemClickListener(item -> {
            onMenuAction(item.getItemId(), position);
            return true;
        });
        menu.show();
    }

    public void onMenuAction(int action, int position) {
        if (position < 0 || position >= projects.size()) {
            return;
        }
        Project project = projects.get(position);
        if (action == MENU_RENAME) {
            EditText input = new EditText(this);
            input.setText(project.getName());
            new AlertDialog.Builder(this)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Surrounding spaces are dropped, and a blank name makes OK do nothing; "
                        // Trip " becomes "Trip".
                        String name = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            actionPresenter.renameProject2(name, project, position);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (action == MENU_DUPLICATE) {
            actionPresenter.duplicateProject(project, position);
        } else if (action == MENU_DELETE) {
            actionPresenter.removeProject3(project, position, true);
        }
    }

    @Override
    public void callDuplicateProject(int position, Project project) {
        if (project != null) {
            // The copy goes to the top of the list, not next to the original at position.
            projects.add(0, project);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callRenameProject(Project rename, int position) {
        // Positions outside the current list are ignored, so a rename answered after the list
        // changed does not throw.
        if (rename != null && position >= 0 && position < projects.size()) {
            adapter.replaceProject(rename, position);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void callRemoveProject(Project curEditProject, int position, boolean isLoadAll) {
        // Removal is by position, so it acts on whatever row sits there now; out-of-range
        // positions are ignored.
        if (position >= 0 && position < projects.size()) {
            projects.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadClick(int position, ResourceItemData item) {
        // A null item is ignored, so rows with nothing to download do nothing here.
        if (item != null) {
            item.startDownload();
        }
    }

    /**
     * A row tapped outside select mode (ProjectClassifyViewHolder hands on its position here).
     */
    @Override
    public void onItemRemoved(int position) {
        openProject(position);
    }

    @Override
    public void onSelectAllChanged(boolean selectAllChanged) {
    }
}
