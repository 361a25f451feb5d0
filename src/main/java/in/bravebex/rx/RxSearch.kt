/*
 * Turns an EditText's edits into an Observable<String>: a TextWatcher pushes the new text into a
 * BehaviorSubject on each onTextChanged, and that subject is returned as the stream.
 */
package `in`.bravebex.rx

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class RxSearch {
    companion object {
        fun fromEditText(editText: EditText): Observable<String> {
            // Replays the latest text to late subscribers; nothing is emitted before the first
            // edit.
            val subject = BehaviorSubject.create<String>()

            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    subject.onNext(s.toString())
                }
            })

            return subject
        }
    }
}
