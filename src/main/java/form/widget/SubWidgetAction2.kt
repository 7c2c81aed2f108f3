/*
 * Runs once per keyed sub-widget of a ContactWidget, with kind choosing the step. Kind 0 sets up
 * the sub-widget and adds its rows to the owner when it is visible. Other kinds attach
 * ProfilePictureHandler listeners by key and then call attachEvents.
 */
package form.widget

class SubWidgetAction2(
    private val owner: ContactWidget,
    private val kind: Int,
) : Function2<String, BaseWidget, Unit>{

    override fun invoke(key: String, subWidget: BaseWidget) {
        when (kind) {
            0 -> {
                subWidget.observeLifecycle()
                subWidget.setupViews()

                // An invisible sub-widget is still set up, but it contributes no rows.
                if (subWidget.item.isVisible) {
                    owner.rows.addAll(subWidget.rows)
                }
            }

            else -> {
                when (key) {
                    "firstName", "lastName", "email", "position", "phonenumber" -> {
                        // Field listeners are attached only while the owner is not checked.
                        if (!owner.checked) {
                            subWidget.listeners.add(ProfilePictureHandler(owner, 0))

                        }
                    }

                    "picture" -> {
                        (subWidget as PictureWidget).pictureListener = ProfilePictureHandler(owner, 1)
                    }
                }

                // Runs for every key, including keys that match neither case.
                subWidget.attachEvents()
            }
        }

    }

}
