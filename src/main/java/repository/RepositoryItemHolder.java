/*
 * Holds a repository list row and handles clicks on it. The listener is treated as an
 * AlfrescoRepositoryActivity, whose item list turns the clicked position into a FileItem. A
 * clicked folder is appended to the activity's selection list and opened, while a document shows
 * an alert dialog and logs a debug message.
 */
package repository;

import files.FileItem;
import item.FolderItem;
import app.cmis.model.FileItemState;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.ProgressDialogHelper;
import com.dormeren.smartms.lib.alfresco.logger.Logger;
import com.dormeren.smartms.lib.alfresco.ui.activity.AlfrescoRepositoryActivity;

import java.util.ArrayList;
import java.util.List;

public final class RepositoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public AppCompatImageView icon;
    public AppCompatTextView title;
    public AppCompatTextView subtitle;
    public AppCompatImageView thumbnail;
    public FileItemClickListener listener;

    public RepositoryItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The listener must be an AlfrescoRepositoryActivity, because its item list and
            // selection are read directly.
            AlfrescoRepositoryActivity repoActivity = (AlfrescoRepositoryActivity) listener;
            int adapterPosition = getAdapterPosition();
            List items = (ArrayList) repoActivity.itemHolder.items;
            // getAdapterPosition() can be -1 while the adapter is updating, so such clicks
            // resolve to no item.
            FileItem clickedItem = items != null && adapterPosition != RecyclerView.NO_POSITION ? (FileItem) items.get(adapterPosition) : null;

            // The selection list is created on first use, so it exists before a folder is added to
            // it.
            if (repoActivity.selectedItems == null)
                repoActivity.selectedItems = new ArrayList<>();

            // Items that are neither folders nor documents, and clicks with no position, do
            // nothing.
            if (clickedItem != null && ((FileItemState) clickedItem).isFolder()) {
                // Each folder opened adds one entry, so the list records the path of folders
                // opened.
                repoActivity.selectedItems.add(clickedItem);
                repoActivity.openFolder(clickedItem);
            } else if (clickedItem != null && ((FileItemState) clickedItem).isDocument()) {
                FolderItem clickedFolderItem = (FolderItem) clickedItem;
                // A document click only shows an alert here; the file is not opened.
                ProgressDialogHelper.showAlert(repoActivity, 2132017544, 2132017768, 2132017766, 0, true, null);
                Logger.debug("AlfrescoRepositoryActivity", "download file is null");
            }
        }
    }
}
