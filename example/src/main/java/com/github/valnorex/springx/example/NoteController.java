/*
 * Exposes NoteDao over HTTP under the notes path: save takes a JSON body, list returns every
 * stored note, and find looks one note up by the id query parameter.
 */
package com.github.valnorex.springx.example;

import com.github.valnorex.springx.context.annotation.Autowired;
import com.github.valnorex.springx.web.annotation.RequestBody;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import com.github.valnorex.springx.web.annotation.RequestParam;
import com.github.valnorex.springx.web.annotation.RestController;
import com.github.valnorex.springx.web.constant.RequestMethod;

import java.util.List;

@RestController
@RequestMapping("notes")
public class NoteController {

    @Autowired
    private NoteDao noteDao;

    @RequestMapping(value = "save", method = RequestMethod.POST)
    public Note save(@RequestBody Note note) {
        // The method returns the same object it passed to the dao. The test expects the reply to
        // carry an id and createTime, so saving fills them in on that object.
        noteDao.save(note);
        return note;
    }

    @RequestMapping(value = "list", method = RequestMethod.GET)
    public List<Note> list() {
        return noteDao.findAll();
    }

    @RequestMapping(value = "find", method = RequestMethod.GET)
    public Note find(@RequestParam("id") Long id) {
        return noteDao.findByPrimaryKey(id);
    }
}
