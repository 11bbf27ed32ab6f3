/*
 * Callback receiving the airing of a clicked EPG program.
 */
package com.milatia.core.listener;

import com.welderia.vsgracenoteparser.VSAiring;

public interface ProgramViewClicked {

    public void epgProgramClicked(VSAiring airing);

}
