package com.dormeren.smartms.ui.view.photoeditor;

/**
* Enum which specify 4 types of available Views
*/

public enum ViewType {
        BRUSH_DRAWING,
        TEXT,
        IMAGE,
        EMOJI,
    }
