package com.bravebex.algorithms

class SmoothInsertionAlgorithm<M, VM>(
		private val equalityComparer: (M, VM) -> Boolean,
		private val converter: (M) -> VM,
		private val listener: Listener<in VM>
) {

	private val items: ArrayList<VM> = ArrayList()

//	1. Если выходной или входной лист пуст - очищаем выходной лист, заполняем его сконвертированными элементами
//		входного листа и сообщаем об инициализации
//	2. Если элемент из входного листа не найден в выходном листе - вставляем его в выходной лист под тем же индексом,
//		что и во входном, сообщаем о добавлении
//	3. Если элемент найден в выходном листе под тем же индексом - проверяем, изменился ли он.
//		Если изменился, обновляем в выходном листе, шлем сигнал об изменении
//	4. Если элемент найден в выходном листе под другим индексом - если он изменился, обновляем его в выходном листе,
//		затем переносим его на индекс из входного листа и сообщаем о перемещении
//	5. После цикла удаляем лишние элементы с конца выходного листа и сообщаем об удалении

	fun applyDiff(items: List<M>) {
		// An empty side means a full reset with one initItems call and no per-item events. Empty
		// input empties the output.
		if (this.items.isEmpty() || items.isEmpty()) {
			this.items.clear()
			this.items.addAll(items.map(converter))
			listener.initItems(this.items)
		} else {
			// Walks the input in order, so positions before index already hold their matching
			// items. Unmatched old items are pushed further back.
			items.indices.forEach { index ->
				val newItem = items[index]
				val foundIndex = this.items.indexOfFirst { item ->
					equalityComparer.invoke(newItem, item)
				}
				when {
					foundIndex < 0 -> {
						val newWrappedItem = converter(newItem)
						this.items.add(index, newWrappedItem)
						listener.inserted(index, newWrappedItem)
					}
					foundIndex == index -> {
						val newWrappedItem = converter(newItem)
						if (newWrappedItem != this.items[foundIndex]) {
							this.items[foundIndex] = newWrappedItem
							listener.changed(index, newWrappedItem)
						}
					}
					else -> {
						val newWrappedItem = converter(newItem)
						if (newWrappedItem != this.items[foundIndex]) {
							this.items[foundIndex] = newWrappedItem
						}
						// Moves the item to the input's index. The listener gets its index from
						// before the move.
						this.items.add(index, this.items.removeAt(foundIndex))
						listener.moved(foundIndex, index)
					}
				}
			}
			// Only surplus items at the tail remain. For example, 5 held and 3 input gives
			// removed(3, 2).
			val lostItemsCount = this.items.size - items.size
			if (lostItemsCount > 0) {
				repeat(lostItemsCount) {
					this.items.removeAt(this.items.lastIndex)
				}
				listener.removed(this.items.size, lostItemsCount)
			}
		}
	}

	/**
	 * Clears without notifying the listener.
	 */
	fun clearItems() {
		this.items.clear()
	}

	fun getItems(): List<VM> {
		// Returns a copy, so callers cannot alter the internal list.
		return items.toList()
	}

	abstract class Listener<VM> {
		abstract fun inserted(index: Int, item: VM)
		abstract fun removed(index: Int, count: Int)
		abstract fun changed(index: Int, item: VM)
		abstract fun initItems(items: List<VM>)
		abstract fun moved(from: Int, to: Int)
	}
}
